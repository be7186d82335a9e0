package com.evbefen.iddk.android;

/**
 * Pixel format of an iris image; 2 and 10 are the ISO/IEC 19794-6 codes. The high bit (0x80) marks
 * the same formats in their flagged variant.
 */
public class IddkImageFormat extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852953L;
	/** 8-bit grey, one byte per pixel. */
	public static final int IDDK_IMAGE_FORMAT_MONO_RAW = 0x02;
	/** JPEG 2000. */
	public static final int IDDK_IMAGE_FORMAT_MONO_JPEG2000 = 0x0A;
	public static final int IDDK_IMAGE_FORMAT_MONO_RAW_FLAGGED = 0x82;
	public static final int IDDK_IMAGE_FORMAT_MONO_JPEG2000_FLAGGED = 0x8A;

	/**
	 * Inputs accepted by the int constructor and setValue; keep this list in step with the
	 * constants above.
	 */
	private int[] allowedValues = 
		{
			IDDK_IMAGE_FORMAT_MONO_RAW, IDDK_IMAGE_FORMAT_MONO_JPEG2000, IDDK_IMAGE_FORMAT_MONO_RAW_FLAGGED, IDDK_IMAGE_FORMAT_MONO_JPEG2000_FLAGGED
		};

	/**
	 * If isIndexUsable throws, the trace is printed and value stays 0.
	 */
	public IddkImageFormat(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkImageFormat invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}

	/**
	 * A rejected value leaves the current one in place.
	 */
	public void setValue(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkImageFormat invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}
}
