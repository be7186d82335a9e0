/*
 * Maps a DeviceSignature XML element whose deviceData and signature are both required attributes,
 * so reading fails if either is absent; the fields are protected, so subclasses can reach them
 * directly.
 */
package com.torletec.security;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "DeviceSignature")
public class DeviceSignature {

	@Attribute(name = "deviceData", required = true)
	protected String deviceData;
	@Attribute(name = "signature", required = true)
	protected String signature;

	public String getDeviceData() {
		return deviceData;
	}

	public void setDeviceData(String deviceData) {
		this.deviceData = deviceData;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
