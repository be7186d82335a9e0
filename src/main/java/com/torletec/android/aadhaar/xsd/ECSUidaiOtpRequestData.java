/*
 * Filled through setters and written by Simple XML straight from the annotated fields. Only appId,
 * uid and deviceSignature are required. channel, otpVersion, terminalId and udc are optional and
 * are left out of the element when null, while a null required field makes the write fail.
 */
package com.torletec.android.aadhaar.xsd;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Body of an OTP request: the ID number, the application and terminal data, and the signed
 * device data. Nothing in it is encrypted.
 */
@Root(name = "OtpRequestData")
public class ECSUidaiOtpRequestData {

	@Element(name = "appId", required = true)
	private String appId;

	@Element(name = "uid", required = true)
	private String uid;

	@Element(name = "channel", required = false)
	private String channel;

	@Element(name = "otpVersion", required = false)
	private String otpVersion;

	@Element(name = "terminalId", required = false)
	private String terminalId;

	@Element(name = "udc", required = false)
	private String udc;

	/**
	 * deviceSignature is the only required field after uid, so it must be set even when every
	 * optional field is left empty.
	 */
	@Element(name = "deviceSignature", required = true)
	private String deviceSignature;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setOtpVersion(String otpVersion) {
		this.otpVersion = otpVersion;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public void setUdc(String udc) {
		this.udc = udc;
	}

	public void setDeviceSignature(String deviceSignature) {
		this.deviceSignature = deviceSignature;
	}
}
