/*
 * Drives supported USB devices through Android's UsbManager, keeping up to 16 open devices in
 * slots that share an index across the connection and endpoint arrays. A caller first runs
 * scanDevice, which fills three parallel lists of system paths, labels and product ids for
 * supported devices. openDevice then looks a label up in those lists, checks permission and opens
 * the device into the slot whose index is the label's position. read, write, ioclt, closeDevice
 * and getDeviceProductId find that slot by the connection's file descriptor, and handleCommand
 * moves the data in bulk or control transfers.
 */
package com.evbefen.driver;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.evbefen.iddk.android.IddkResult;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class UsbController {

	private Context context = null;

	private UsbManager usbManager = null;
	private UsbNotification notification = null;

	private UsbEndpoint[] inEndpoints = null;
	private UsbEndpoint[] outEndpoints = null;
	/**
	 * Slot i of connections, inEndpoints and outEndpoints belongs to the same device; a slot
	 * counts as open while its connection is non-null.
	 */
	private UsbDeviceConnection[] connections = null;

	/**
	 * Filled only by enumerateDevices and always in the same order, so index i in each of the
	 * three lists describes the same supported device.
	 */
	private ArrayList<String> deviceNames = null;
	private ArrayList<String> deviceDisplayNames = null;
	private ArrayList<Integer> productIds = null;

	/**
	 * Held in milliseconds; ioctl code 16 replaces it, and getReadTimeout reports it in whole
	 * seconds.
	 */
	private int readTimeout = 10000; // 10s
	/**
	 * Every slot and every transfer stages its bytes in this one array, so two transfers running
	 * at once would share it; read requests are capped at its 16384 bytes.
	 */
	private byte[] buffer = new byte[16384]; // buffer for write and read message.

	/**
	 * When false, a missing permission only makes openMatchingDevice return -7 without asking the
	 * user.
	 */
	private boolean autoRequestPermission = true;

	/**
	 * This receiver's callback only logs a denial; the callback that asks the user for permission
	 * is the one openDevice passes to openMatchingDevice.
	 */
	private BroadcastReceiver permissionReceiver = new PermissionReceiver(new PermissionCallback() {

		public void onPermissionDenied(UsbDevice d) {
			UsbLog.writeToFile("Permission denied on " + d.getDeviceId(), UsbLog.LEVEL_DRIVER);
		}

	});

	/**
	 * Every slot starts empty; clearFile has an effect only if logging was enabled before
	 * construction.
	 */
	public UsbController(Context context, boolean autoRequestPermission) {
		super();
		this.context = context;
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbLog.clearFile();

		this.deviceNames = new ArrayList<String>();
		this.deviceDisplayNames = new ArrayList<String>();
		this.productIds = new ArrayList<Integer>();

		this.autoRequestPermission = autoRequestPermission;
		this.notification = UsbNotification.getInstance(context);

		connections = new UsbDeviceConnection[16];
		inEndpoints = new UsbEndpoint[16];
		outEndpoints = new UsbEndpoint[16];

		for (int i = 0; i < 16; i++) {
			connections[i] = null;
			inEndpoints[i] = null;
			outEndpoints[i] = null;
		}
	}

	/**
	 * Integer division drops the remainder, e.g. the default 10000 ms gives 10 and 16000 ms gives
	 * 16.
	 */
	public byte getReadTimeout() {
		return (byte) (readTimeout / 1000);
	}

	/**
	 * Returns the number of bytes written, -1 for a null object, null payload or unknown
	 * descriptor, or -3 when a bulk transfer fails.
	 */
	public int write(UsbDataObject data, int nDes) {
		if (data == null) {
			return -1;
		}

		if (data.data == null) {
			return -1;
		}

		if (findIndexByDescriptor(nDes) < 0) {
			return -1;
		}

		return handleCommand(data, 34, -1, findIndexByDescriptor(nDes));
	}

	/**
	 * Fills data.data from its start up to data.length; returns data.length, -1 for a null object
	 * or unknown descriptor, or -2 on a failed transfer.
	 */
	public int read(UsbDataObject data, int nDes) {
		if (data == null) {
			return -1;
		}

		if (findIndexByDescriptor(nDes) < 0) {
			return -1;
		}

		return handleCommand(data, 33, -1, findIndexByDescriptor(nDes));
	}

	@SuppressLint("DefaultLocale")
	public int ioclt(int code, UsbDataObject data, int nDes) {
		if (data == null) {
			return -1;
		}

		if (findIndexByDescriptor(nDes) < 0) {
			return -1;
		}

		int nResult = handleCommand(data, 32, code, findIndexByDescriptor(nDes));

		if (nResult != 0) {
			UsbLog.writeToFile(String.format("ioctl(code = %d) failed. %s", code, new IddkResult(nResult).toString()),
					UsbLog.LEVEL_DRIVER);
		}
		return nResult;
	}

	/**
	 * The caller's list is emptied before it is filled with labels such as "Name #2"; a null list
	 * returns -1.
	 */
	public int scanDevice(/* out */ArrayList<String> deviceDescriptions) {
		if (deviceDescriptions == null) {
			UsbLog.writeToFile("ScanDevice: invalid parameter !", UsbLog.LEVEL_DRIVER);
			return -1;
		}

		deviceDescriptions.clear();
		return enumerateDevices(deviceDescriptions);
	}

	/**
	 * Returns -7 right after the permission request is sent, so the caller has to call again once
	 * the user has answered; the label must come from the latest scanDevice.
	 */
	public int openDevice(String strDeviceName) {
		if (strDeviceName == null) {
			UsbLog.writeToFile(String.format("OpenDevice: invalid parameter. '%s'", strDeviceName), UsbLog.LEVEL_DRIVER);
			return -1;
		}

		return openMatchingDevice(new PermissionCallback() {

			@Override
			public void onPermissionDenied(UsbDevice d) {
				UsbLog.writeToFile("-->onPermissionDenied", UsbLog.LEVEL_DRIVER);
				UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
				// This action string must match the filter registered next and the one
				// PermissionReceiver checks.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
						"com.evbefen.driver.USB_PERMISSION"), PendingIntent.FLAG_MUTABLE);
				// Each registration here is paired with the receiver unregistering itself when the
				// reply arrives.
				context.registerReceiver(permissionReceiver, new IntentFilter("com.evbefen.driver.USB_PERMISSION"));
				usbManager.requestPermission(d, pendingIntent);
				UsbLog.writeToFile("<--onPermissionDenied", UsbLog.LEVEL_DRIVER);
			}
		}, strDeviceName);
	}

	/**
	 * Unregisters the permission receiver even when closing one device, then closes and empties
	 * only the slot holding nDes; returns 0, or -1 if no slot holds that descriptor.
	 */
	public int closeDevice(int nDes) {
		int nResult = -1;
		int nIndex = findIndexByDescriptor(nDes);

		if (nIndex < 0) {
			return -1;
		}

		try {
			if (context != null) {
				try {
					context.unregisterReceiver(permissionReceiver);
				} catch (IllegalArgumentException e) {
					// the receiver is only registered while a permission request is pending
				}
			}
			nResult = 0;
			if (connections != null)
				if (connections[nIndex] != null) {
					connections[nIndex].close();
					connections[nIndex] = null;
					outEndpoints[nIndex] = null;
					inEndpoints[nIndex] = null;
				}
		} catch (IllegalArgumentException e) {
			nResult = -1;
		}

		return nResult;
	}

	/**
	 * Empties every slot and returns 0 even when none was open.
	 */
	public int closeDevices() {
		int nResult = -1;
		try {
			if (context != null) {
				try {
					context.unregisterReceiver(permissionReceiver);
				} catch (IllegalArgumentException e) {
					// the receiver is only registered while a permission request is pending
				}
			}
			nResult = 0;
			if (connections != null) {
				for (int i = 0; i < connections.length; i++) {
					if (connections[i] != null) {
						connections[i].close();
						connections[i] = null;
						outEndpoints[i] = null;
						inEndpoints[i] = null;
					}
				}
			}
		} catch (IllegalArgumentException e) {
			nResult = -1;
		}

		return nResult;
	}

	public boolean checkIfDeviceOpened() {
		if (connections == null) {
			return false;
		}
		for (int i = 0; i < connections.length; i++) {
			if (connections[i] != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns a label from the last scan into its open connection's file descriptor, or 0 when the
	 * label is unknown, its index lies beyond the 16 slots, or its slot is closed.
	 */
	public int getDeviceDescriptor(String strDeviceName) {
		int nIndex = findIndexByName(strDeviceName);

		if (nIndex < 0 || nIndex >= 16) {
			return 0;
		}

		if (connections[nIndex] == null) {
			return 0;
		}

		return connections[nIndex].getFileDescriptor();
	}

	/**
	 * Linear search over the slots; if the loop ends without a break, nIndex equals the array
	 * length and -1 is returned.
	 */
	private int findIndexByDescriptor(int nDes) {
		int nIndex = 0;

		for (nIndex = 0; nIndex < connections.length; nIndex++) {
			if (connections[nIndex] != null) {
				if (connections[nIndex].getFileDescriptor() == nDes) {
					break;
				}
			}
		}

		if (nIndex < connections.length) {
			return nIndex;
		}

		return -1;
	}

	/**
	 * The slot index doubles as an index into productIds, because openMatchingDevice opens each
	 * device into the slot at its scan position.
	 */
	public int getDeviceProductId(int descriptor) {
		int index = findIndexByDescriptor(descriptor);
		if (index < 0 || index >= productIds.size()) {
			return -1;
		}
		return productIds.get(index);
	}

	/**
	 * Exact, case-sensitive match against the labels; a null strDeviceName throws.
	 */
	private int findIndexByName(String strDeviceName) {
		for (int i = 0; i < deviceDisplayNames.size(); i++) {
			if (strDeviceName.equals(deviceDisplayNames.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Maps a label to its system path; the empty string returned when the lists are out of step or
	 * nothing matches equals no device's path, so openMatchingDevice then reports -8.
	 */
	private String getDeviceName(String strDeviceDes) {

		if (deviceDisplayNames.size() != deviceNames.size()) {
			return "";
		}

		for (int i = 0; i < deviceDisplayNames.size(); i++) {
			if (strDeviceDes.equals(deviceDisplayNames.get(i))) {
				return deviceNames.get(i);
			}
		}

		return "";
	}

	/**
	 * Stops at the first supported device whose system path matches the label. Returns
	 * analyzeDevice's result when permission is held, -7 when it is not, -8 when nothing matches,
	 * and -1 without a UsbManager.
	 */
	private int openMatchingDevice(PermissionCallback callback, String strDeviceName) {
		int result = -1;

		if (usbManager == null)
			return -1;

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		for (UsbDevice device : deviceList.values()) {
			UsbLog.writeToFile("Found device: "
					+ String.format("%04X:%04X", device.getVendorId(), device.getProductId()), UsbLog.LEVEL_DRIVER);
			if (UsbProductId.isDeviceSupported(device.getVendorId(), device.getProductId())) {
				UsbLog.writeToFile("Device under: " + device.getDeviceName(), UsbLog.LEVEL_DRIVER);
				if (getDeviceName(strDeviceName).equals(device.getDeviceName())) {

					UsbLog.writeToFile("Specified device matched with: " + strDeviceName, UsbLog.LEVEL_DRIVER);

					if (usbManager.hasPermission(device)) {
						UsbLog.writeToFile("Have permission to access to device!", UsbLog.LEVEL_DRIVER);
						// The slot is the label's position in the last scan, e.g. the second
						// supported device listed goes into slot 1.
						result = analyzeDevice(device, findIndexByName(strDeviceName));
						if (result == 0)
							notification.createNotification("Connected to IriShield.");
						UsbLog.writeToFile("<--enumerate: " + result, UsbLog.LEVEL_DRIVER);
						return result;
					} else {
						UsbLog.writeToFile("Permission denied!", UsbLog.LEVEL_DRIVER);
						if (autoRequestPermission)
							callback.onPermissionDenied(device);

						return -7;
					}

				}
			}
		}
		return -8;
	}

	/**
	 * The parameter shadows the field of the same name: the caller's list receives display labels
	 * while this.deviceNames receives system paths.
	 */
	private int enumerateDevices(/* out */ArrayList<String> deviceNames) {

		// Counts every attached device, supported or not, so labels can skip numbers: if only the
		// second of two attached devices is supported, its label ends in "#2".
		int nCounter = 0;

		UsbLog.writeToLogCat("enumerating");

		if (usbManager == null) {
			return -1;
		}

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		// The lists are cleared before the null check, so a null device map leaves them empty and
		// still returns 0.
		this.deviceNames.clear();
		this.deviceDisplayNames.clear();
		productIds.clear();

		if (deviceList == null) {
			return 0;
		}

		for (UsbDevice device : deviceList.values()) {
			nCounter++;
			UsbLog.writeToFile("Found device: "
					+ String.format("%04X:%04X", device.getVendorId(), device.getProductId()), UsbLog.LEVEL_DRIVER);
			UsbLog.writeToLogCat("Found device: "
					+ String.format("%04X:%04X", device.getVendorId(), device.getProductId()));
			if (UsbProductId.isDeviceSupported(device.getVendorId(), device.getProductId())) {

				UsbLog.writeToFile("Device under: " + device.getDeviceName(), UsbLog.LEVEL_DRIVER);

				this.deviceNames.add(device.getDeviceName());

				deviceNames.add(UsbProductId.nameOfDevice(device.getProductId()) + " #" + Integer.toString(nCounter));

				this.deviceDisplayNames.add(UsbProductId.nameOfDevice(device.getProductId()) + " #"
						+ Integer.toString(nCounter));

				this.productIds.add(device.getProductId());
			}
		}

		return 0;
	}

	/**
	 * Reopens the device into slot aindex after closing whatever the slot held, claims interface 0
	 * with force, and keeps the last bulk IN and last bulk OUT endpoint found. Returns 0 only when
	 * both directions were found, otherwise -7.
	 */
	private int analyzeDevice(UsbDevice device, int aindex) {
		int nResult = -7;

		UsbLog.writeToFile("-->analyzeDevice", UsbLog.LEVEL_DRIVER);

		if (connections[aindex] != null) {
			connections[aindex].close();
			connections[aindex] = null;
			outEndpoints[aindex] = null;
			inEndpoints[aindex] = null;
		}
		connections[aindex] = usbManager.openDevice(device);

		if (connections[aindex] == null) {
			UsbLog.writeToFile("Open device failed !", UsbLog.LEVEL_DRIVER);
			return -7;
		}

		if (device.getInterfaceCount() <= 0) {
			UsbLog.writeToFile("There is no interface in usb !", UsbLog.LEVEL_DRIVER);
			return -7;
		}

		if (!connections[aindex].claimInterface(device.getInterface(0), true)) {
			UsbLog.writeToFile("Claim interface failed !", UsbLog.LEVEL_DRIVER);
			return -7;
		}

		UsbInterface intf = device.getInterface(0);
		for (int i = 0; i < intf.getEndpointCount(); ++i) {
			// bulk endpoints only
			if (intf.getEndpoint(i).getType() == 2) {
				// 128 is the IN direction; every other bulk endpoint is taken as OUT.
				if (intf.getEndpoint(i).getDirection() == 128) {
					UsbLog.writeToFile("Endpoint IN found !", UsbLog.LEVEL_DRIVER);
					inEndpoints[aindex] = intf.getEndpoint(i);
				} else {
					UsbLog.writeToFile("Endpoint OUT found!", UsbLog.LEVEL_DRIVER);
					outEndpoints[aindex] = intf.getEndpoint(i);
				}
			}
		}

		if (inEndpoints[aindex] != null && outEndpoints[aindex] != null)
			nResult = 0;
		else
			UsbLog.writeToFile("No endpoint found !", UsbLog.LEVEL_DRIVER);
		UsbLog.writeToFile("<--analyzeDevice: " + nResult, UsbLog.LEVEL_DRIVER);
		return nResult;
	}

	@SuppressLint("DefaultLocale")
	private int handleCommand(UsbDataObject data, int uIoCmd, int ioclt, int aIndex) {
		int nResult = -1;

		if (connections[aIndex] == null)
			return -1;

		if (outEndpoints[aIndex] == null)
			return -1;

		if (inEndpoints[aIndex] == null)
			return -1;

		nResult = 0;
		if (uIoCmd == 34) { // write
			// Sends chunks no larger than the endpoint's max packet size and advances by the bytes
			// actually sent: 100 bytes with a 64-byte packet size go as 64 from offset 0, then 36
			// from offset 64.
			int nRemain = data.length;
			while (nRemain > 0) {
				int packetSize = outEndpoints[aIndex].getMaxPacketSize();
				int blocksize = nRemain;
				if (packetSize <= nRemain)
					blocksize = packetSize;
				System.arraycopy(data.data, data.length - nRemain, buffer, 0, blocksize);
				int status = connections[aIndex]
						.bulkTransfer(outEndpoints[aIndex], buffer, blocksize, 10000);
				if (status < 0)
					return -3;
				nRemain -= status;
			}
			return data.length;
		} else if (uIoCmd == 33) { // read

			// Asks for at most 16384 bytes at a time and copies whatever count came back to the
			// next free offset: 20000 bytes are read as 16384, then 3616, when each request is
			// filled.
			int nRemain = data.length;

			while (nRemain > 0) {
				int readLength = 0x4000;
				if (nRemain <= 0x4000) {
					readLength = nRemain;
				} else {
					readLength = 0x4000;
				}
				int status = connections[aIndex].bulkTransfer(inEndpoints[aIndex], buffer, readLength, readTimeout);
				if (status < 0) {
					return -2;
				}
				System.arraycopy(buffer, 0, data.data, data.length - nRemain, status);
				nRemain -= status;
			}
			return data.length;
		} else if (uIoCmd == 32) { // ioctl
			// -4 remains the result when a control transfer in case 18 or 22 fails; every other
			// ioctl path overwrites it.
			nResult = -4;

			if (ioclt == 0xE1) {
				// The result is the control transfer's return, a byte count or a negative value;
				// data.length becomes 4 either way.
				nResult = connections[aIndex].controlTransfer(0xC1, 0xE1, 0, 0, data.data, 4, 5000);
				UsbLog.writeToFile(String.format("controlTransfer return %d", nResult), UsbLog.LEVEL_DRIVER);
				if (nResult < 0) {
					UsbLog.writeToFile("Data control return: " + nResult, UsbLog.LEVEL_DRIVER);
				}
				data.length = 4;
			} else {
				switch (ioclt) {
				case 16: // set the read timeout in seconds (0 means 16)
					nResult = 0;
					// Worked case: a first byte of 5 gives 5000 ms, while 0 is first rewritten to
					// 16 and gives 16000 ms.
					if (data.data[0] == 0) {
						data.data[0] = 0x10;
					}
					readTimeout = data.data[0] * 1000;
					break;

				case 17: // driver version
					// Replaces the caller's array with a new 4-byte one, so an earlier reference
					// to data.data keeps its old contents.
					data.data = new byte[4];
					data.data[0] = 0;
					data.data[1] = 0;
					data.data[2] = 0;
					data.data[3] = 1;
					data.length = 4;
					nResult = 0;
					break;

				case 18: {
					// A successful transfer's return becomes the result; a failed one leaves -4.
					int status = connections[aIndex].controlTransfer(0x41, 0x01, 0x00, 0x00, null, 0, 5000);
					UsbLog.writeToFile("Data control return: " + status, UsbLog.LEVEL_DRIVER);
					if (status < 0) {
						UsbLog.writeToFile(
								String.format("controlTransfer(USB_REQUEST_TYPE_HOST_TO_DEVICE) failed: %d", status),
								UsbLog.LEVEL_DRIVER);
						break;
					}
					nResult = status;
					break;
				}

				case 19:
				case 23:
				case 24: // not supported
					nResult = -6;
					break;
					
				case 20:
					nResult = connections[aIndex].controlTransfer(0xC1, 0x02, 0, 0, data.data, 4, 5000);
					UsbLog.writeToFile(String.format("controlTransfer return %d", nResult), UsbLog.LEVEL_DRIVER);
					if (nResult < 0) {
						UsbLog.writeToFile("Data control return: " + nResult, UsbLog.LEVEL_DRIVER);
					}
					data.length = 4;
					break;

				case 22: { // clear halt on both bulk endpoints
					// The IN endpoint is cleared first; if that fails the OUT endpoint is not
					// tried and -4 is returned.
					int status = connections[aIndex].controlTransfer(0x02, 0x01, 0, inEndpoints[aIndex].getAddress(),
							null, 0, 5000);
					if (status < 0) {
						break;
					}
					status = connections[aIndex].controlTransfer(0x02, 0x01, 0, outEndpoints[aIndex].getAddress(),
							null, 0, 5000);
					if (status < 0) {
						break;
					}
					nResult = status;
					break;
				}

				// Any other code is accepted and changes nothing.
				default:
					nResult = 0;
					break;
				}
			}
		}

		if (UsbLog.enableLog) {
			UsbLog.writeToFile("-->handleCommand: " + nResult, UsbLog.LEVEL_DRIVER);
		}
		return nResult;
	}

	/**
	 * Handles the reply to a permission request: a denial goes to the callback, while a grant is
	 * only logged, so opening the device still takes a new openDevice call.
	 */
	class PermissionReceiver extends BroadcastReceiver {

		private final PermissionCallback callback;

		public PermissionReceiver(PermissionCallback cb) {
			callback = cb;
		}

		public void onReceive(Context context, Intent intent) {
			UsbLog.writeToFile("-->onReceive", UsbLog.LEVEL_DRIVER);
			// Unregistering on the first reply matches each registration in openDevice's callback
			// one to one.
			UsbController.this.context.unregisterReceiver(this);

			String action = intent.getAction();
			if (action.equals("com.evbefen.driver.USB_PERMISSION")) {
				if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					callback.onPermissionDenied((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
				} else {
					UsbLog.writeToFile("Permission granted", UsbLog.LEVEL_DRIVER);
					UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (device != null) {
						UsbProductId.isDeviceSupported(device.getVendorId(), device.getProductId());
					} else {
						UsbLog.writeToFile("device not present!", UsbLog.LEVEL_DRIVER);
					}
				}
			}
			UsbLog.writeToFile("<--onReceive", UsbLog.LEVEL_DRIVER);
		}
	}

	interface PermissionCallback {
		void onPermissionDenied(UsbDevice d);
	}
}
