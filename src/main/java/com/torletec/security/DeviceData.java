package com.torletec.security;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The device facts that a request's device signature covers: the signature algorithm, the device
 * ID and the time they were collected. All three are attributes of the DeviceData element.
 */
@Root(name = "DeviceData")
public class DeviceData {

	@Attribute(name = "deviceAuthType", required = true)
	protected String deviceAuthType;
	@Attribute(name = "deviceId", required = true)
	protected String deviceId;
	@Attribute(name = "timestamp", required = true)
	protected String timestamp;

	public void setDeviceAuthType(String deviceAuthType) {
		this.deviceAuthType = deviceAuthType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
