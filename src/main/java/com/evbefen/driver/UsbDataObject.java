package com.evbefen.driver;

/**
 * A transfer buffer: length is the number of bytes of data to write or to read.
 */
public class UsbDataObject {

	public byte[] data = null;
	public int length = 0;

	/**
	 * Makes data hold at least size bytes, keeping a large enough array, and sets length to size.
	 * Returns false when the memory cannot be had.
	 */
	public boolean safeAlloc(int size) {
		if (size < 0) {
			return false;
		}
		if (data == null || data.length < size) {
			try {
				data = new byte[size];
			} catch (OutOfMemoryError e) {
				return false;
			}
		}
		length = size;
		return true;
	}
}
