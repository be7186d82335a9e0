/*
 * Wraps an SDK or camera result code and turns it into a log line. Unlike the value objects that
 * check input against a list, it stores any int unchecked; toString maps the known codes to a
 * short phrase and falls back to "error" for the rest.
 */
package com.evbefen.iddk.android;

/**
 * Result code of an SDK call or of a device command: 0 is success. Codes below 0x1000 come from the
 * SDK itself; the others are statuses that the camera sends back.
 */
public class IddkResult extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852921L;

	/**
	 * Starts as success (0).
	 */
	public IddkResult()
	{
		this.value = 0;
	}

	public IddkResult(int value)
	{
		this.value = value;
	}

	/**
	 * Readable text for logs: the code and what it means.
	 */
	public String toString()
	{
		String s_result;

		// Decimal case labels stand for hex codes: 4105 is 0x1009, 4351 is 0x10FF, 12289 is
		// 0x3001, 16385 is 0x4001 and 24577 is 0x6001. All of them are 0x1000 or above, so they
		// fall in the camera-status range, while 0 to 23 are the SDK's own codes.
		switch (this.value)
		{
			case 0: s_result = "success"; break;
			case 1: s_result = "SDK not initialized"; break;
			case 2: s_result = "no camera found"; break;
			case 3: s_result = "the camera could not be opened"; break;
			case 4: s_result = "the camera is not open"; break;
			case 5: s_result = "the camera is already open"; break;
			case 6: s_result = "no permission to use the camera"; break;
			case 7: s_result = "too many cameras open"; break;
			case 8: s_result = "USB transfer failed"; break;
			case 10: s_result = "unexpected reply from the camera"; break;
			case 12: s_result = "out of memory"; break;
			case 14: s_result = "invalid camera handle"; break;
			case 15: s_result = "invalid parameter"; break;
			case 18: s_result = "unsupported firmware version"; break;
			case 19: s_result = "the capture thread could not start"; break;
			case 20: s_result = "not supported"; break;
			case 21: s_result = "invalid image data"; break;
			case 23: s_result = "unsupported camera model"; break;
			case 4105: s_result = "no stream image: streaming is off"; break;
			case 4351: s_result = "scanning for cameras failed"; break;
			case 12289: s_result = "camera not initialized"; break;
			case 12290: s_result = "no capture result"; break;
			case 12291: s_result = "no capture to stop"; break;
			case 12293: s_result = "not capturing"; break;
			case 12295: s_result = "result holds the second eye only"; break;
			case 12296: s_result = "result holds the first eye only"; break;
			case 16385: s_result = "enrollee not found"; break;
			case 16387: s_result = "gallery empty"; break;
			case 24577: s_result = "image version not supported"; break;
			// Unlisted codes, including gaps such as 9 or 11, still print their number, for
			// example "9 (error)".
			default: s_result = "error"; break;
		}

		// Prints the number, then the phrase in brackets, for example "2 (no camera found)".
		return this.value + " (" + s_result + ")";
	}
}
