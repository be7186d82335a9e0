/*
 * Table of supported devices: a device counts as supported only with vendor id 0x1F63 and a
 * product id listed in productIds, and productNames holds the label at the same index.
 */
package com.evbefen.driver;

public class UsbProductId {

	private static int[] productIds = { 0xF001, 0xF005, 0xF002,0xF014,0xF015 };
	private static String[] productNames = { "IriShield M2120", "IriShield B2121", "IriShield M2121","IriShield Multimodal","IriShield Multimodal" };

	public static boolean isDeviceSupported(int vendorId, int productId) {
		if (vendorId != 0x1F63) {
			return false;
		}
		for (int i = 0; i < productIds.length; i++) {
			if (productId == productIds[i])
				return true;
		}
		return false;
	}

	public static int numOfDeviceSupported() {
		return productIds.length;
	}
	
	
	/**
	 * There is no break, so the last match wins; 0xF014 and 0xF015 share one name, and an unknown
	 * id gives an empty string.
	 */
	public static String nameOfDevice(int productId) {
		String ret = "";
		for (int i = 0; i < productIds.length; i++) {
			if (productId == productIds[i])
				ret = productNames[i];
		}
		return ret;
	}

	/**
	 * Only three ids have a flag; every other id, including 0xF014 and 0xF015, returns -1.
	 */
	public static int getPropFlag(int productId) {
		int flag = 0x03000000;
		switch (productId) {
		case 0xF001: // IriShield M2120
			flag = 0x03000000;
			break;
		case 0xF002: // IriShield M2121
			flag = 0x03000000;
			break;
		case 0xF005: // IriShield B2121
			flag = 0x03010000;
			break;
		default:
			return -1;
		}
		return flag;
	}

	public interface IddkProductLine {
		int IDDK_PLINE_IRICAMMES = 0x00;
		int IDDK_PLINE_IRITERMINAL = 0x01;
		int IDDK_PLINE_COURIER = 0x02;
		int IDDK_PLINE_SHIELD = 0x03;
	}

	public interface IddkProductFamily {
		int IDDK_PFAMILY_F = 0x00;
		int IDDK_PFAMILY_A = 0x01;
	}

	public interface IddkProductSeries {
		int IDDK_PSERIE_S = 0x00;
		int IDDK_PSERIE_C = 0x01;
		int IDDK_PSERIE_N = 0x02;
	}

	public interface IddkProductModal {
		int IDDK_PMODAL_MONOCULAR = 0x00;
		int IDDK_PMODAL_BINOCULAR = 0x01;
	}

}
