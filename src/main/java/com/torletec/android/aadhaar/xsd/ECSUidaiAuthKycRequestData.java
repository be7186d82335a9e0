/*
 * A write-only holder that Simple XML turns into an AuthKycRequestData element. Callers fill it
 * through the setters, and Simple reads the annotated fields directly, so there are no getters.
 * Eleven fields are required and six (terminalId, fdc, idc, lot, lov, udc) are optional. Simple
 * leaves out an optional element whose field is null, but fails the write when a required field is
 * null. Because pid and key are plain strings, any encryption and encoding of the Pid block is
 * done by the caller before the setters are called.
 */
package com.torletec.android.aadhaar.xsd;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Body of a biometric or OTP authentication/KYC request: the encrypted Pid block with its
 * encrypted session key, HMAC and certificate identifier, the terminal data and the signed device
 * data.
 */
@Root(name = "AuthKycRequestData")
public class ECSUidaiAuthKycRequestData {

	@Element(name = "appId", required = true)
	private String appId;

	@Element(name = "action", required = true)
	private String action;

	@Element(name = "uid", required = true)
	private String uid;

	@Element(name = "ci", required = true)
	private String ci;

	@Element(name = "key", required = true)
	private String key;

	@Element(name = "pidType", required = true)
	private String pidType;

	/**
	 * pid holds the Pid block as text rather than as a nested element, so the Pid object is
	 * written out separately before it is stored here.
	 */
	@Element(name = "pid", required = true)
	private String pid;

	@Element(name = "hmac", required = true)
	private String hmac;

	@Element(name = "pidTs", required = true)
	private String pidTs;

	/**
	 * From here to udc the elements are optional: a null field produces no element at all, not an
	 * empty one.
	 */
	@Element(name = "terminalId", required = false)
	private String terminalId;

	@Element(name = "fdc", required = false)
	private String fdc;

	@Element(name = "idc", required = false)
	private String idc;

	@Element(name = "lot", required = false)
	private String lot;

	@Element(name = "lov", required = false)
	private String lov;

	@Element(name = "udc", required = false)
	private String udc;

	@Element(name = "subType", required = true)
	private String subType;

	@Element(name = "deviceSignature", required = true)
	private String deviceSignature;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCi(String ci) {
		this.ci = ci;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPidType(String pidType) {
		this.pidType = pidType;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setHmac(String hmac) {
		this.hmac = hmac;
	}

	public void setPidTs(String pidTs) {
		this.pidTs = pidTs;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public void setFdc(String fdc) {
		this.fdc = fdc;
	}

	public void setIdc(String idc) {
		this.idc = idc;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public void setLov(String lov) {
		this.lov = lov;
	}

	public void setUdc(String udc) {
		this.udc = udc;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setDeviceSignature(String deviceSignature) {
		this.deviceSignature = deviceSignature;
	}
}
