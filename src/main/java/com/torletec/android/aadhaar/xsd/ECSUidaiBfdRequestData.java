/*
 * Mirrors the authentication request body for best-finger detection: it is filled through setters
 * and written by Simple XML from the annotated fields. Eight fields are required (appId, rbdType,
 * uid, ci, key, rbd, hmac, deviceSignature) and five are optional. A null optional field is left
 * out of the output, while a null required field makes the write fail. Unlike the authentication
 * body, it has no action, pidTs, subType or idc.
 */
package com.torletec.android.aadhaar.xsd;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Body of a best-finger-detection request: the encrypted Rbd block with its encrypted session
 * key, HMAC and certificate identifier, the terminal data and the signed device data.
 */
@Root(name = "BfdRequestData")
public class ECSUidaiBfdRequestData {

	@Element(name = "appId", required = true)
	private String appId;

	@Element(name = "rbdType", required = true)
	private String rbdType;

	@Element(name = "uid", required = true)
	private String uid;

	@Element(name = "ci", required = true)
	private String ci;

	@Element(name = "key", required = true)
	private String key;

	/**
	 * rbd carries the Rbd block as a string, so the caller writes out and encrypts the Rbd object
	 * before passing it in.
	 */
	@Element(name = "rbd", required = true)
	private String rbd;

	@Element(name = "hmac", required = true)
	private String hmac;

	@Element(name = "terminalId", required = false)
	private String terminalId;

	@Element(name = "fdc", required = false)
	private String fdc;

	@Element(name = "lot", required = false)
	private String lot;

	@Element(name = "lov", required = false)
	private String lov;

	@Element(name = "udc", required = false)
	private String udc;

	@Element(name = "deviceSignature", required = true)
	private String deviceSignature;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setRbdType(String rbdType) {
		this.rbdType = rbdType;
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

	public void setRbd(String rbd) {
		this.rbd = rbd;
	}

	public void setHmac(String hmac) {
		this.hmac = hmac;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public void setFdc(String fdc) {
		this.fdc = fdc;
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

	public void setDeviceSignature(String deviceSignature) {
		this.deviceSignature = deviceSignature;
	}
}
