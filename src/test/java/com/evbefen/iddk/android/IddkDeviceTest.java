/*
 * Exercises the iris-camera SDK wrapper against the test base's simulated camera. It covers the
 * SDK's description, version and configuration, the codes returned when no camera is attached or
 * permission is missing, and a full open, read, configure and close cycle on one device handle.
 * Every call reports its outcome through an object whose getValue is compared: 0 on success, and
 * each nonzero code asserted exactly as the wrapper returns it.
 */
package com.evbefen.iddk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import standin.iriscamera.IrisCamera;

public class IddkDeviceTest extends CameraTestBase {

    @Test
    public void describesAndConfiguresTheSdk() {
        StringBuffer description = new StringBuffer();
        // The description is written into the caller's StringBuffer, and the returned object
        // carries only the result code.
        assertEquals(0, Iddk2000Apis.getSdkDescription(description).getValue());
        assertTrue(description.toString().contains("3.3.0"));
        assertEquals(0x03030000, Iddk2000Apis.getSdkVersion());

        IddkConfig config = new IddkConfig();
        assertEquals(0, Iddk2000Apis.getSdkConfig(config).getValue());
        assertEquals(IddkCommStd.IDDK_COMM_USB, config.getCommStd().getValue());
        // A UART configuration is refused with code 20, while a USB one at the same baud rate is
        // accepted, so the baud rate read back below is the value just set.
        assertEquals(20, Iddk2000Apis.setSdkConfig(new IddkConfig(IddkCommStd.IDDK_COMM_UART, false, 9600)).getValue());
        assertEquals(0, Iddk2000Apis.setSdkConfig(new IddkConfig(IddkCommStd.IDDK_COMM_USB, false, 9600)).getValue());
        assertEquals(0, Iddk2000Apis.getSdkConfig(config).getValue());
        assertEquals(9600, config.getUartBaudrate());
    }

    @Test
    public void reportsNoCamera() {
        ArrayList<String> names = new ArrayList<>();
        // No camera is attached in this test, so the scan returns code 2 with an empty list, and
        // opening by name returns the same code.
        assertEquals(2, sdk.scanDevices(names).getValue());
        assertTrue(names.isEmpty());
        assertEquals(2, sdk.openDevice("camera #1", handle).getValue());
    }

    @Test
    public void reportsMissingPermission() {
        // The camera is attached with false here, and the test expects the scan to succeed and
        // list it while opening that name fails with code 6.
        IrisCamera.attach(context, false);
        ArrayList<String> names = new ArrayList<>();
        assertEquals(0, sdk.scanDevices(names).getValue());
        assertEquals(6, sdk.openDevice(names.get(0), handle).getValue());
    }

    @Test
    public void opensReadsWritesAndCloses() {
        open();
        IddkDeviceInfo info = new IddkDeviceInfo();
        assertEquals(0, sdk.getDeviceInfo(handle, info).getValue());
        assertEquals(IrisCamera.PRODUCT_ID, info.getProductId().getValue());
        assertEquals("SC0000000001", info.getSerialNumber().trim());
        assertEquals(IrisCamera.FIRMWARE_VERSION, info.getKernelVersion());

        IddkDeviceConfig config = new IddkDeviceConfig();
        assertEquals(0, sdk.getDeviceConfig(handle, config).getValue());
        assertEquals(4, config.getStreamScale());
        // The stream scale was 4 before this change. Both changed fields must survive the set and
        // a read into a new object, so the values cannot come from the instance that was written.
        config.setStreamScale((byte) 2);
        config.setAuthenThreshold(0.9f);
        assertEquals(0, sdk.setDeviceConfig(handle, config).getValue());
        IddkDeviceConfig read = new IddkDeviceConfig();
        assertEquals(0, sdk.getDeviceConfig(handle, read).getValue());
        assertEquals(2, read.getStreamScale());
        // A delta of 0 requires the threshold to come back exactly as it was written.
        assertEquals(0.9f, read.getAuthenThreshold(), 0f);

        assertEquals(0, sdk.closeDevice(handle).getValue());
        // After closeDevice, the same handle is rejected with code 14.
        assertEquals(14, sdk.getDeviceInfo(handle, info).getValue());
    }
}
