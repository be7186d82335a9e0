package com.evbefen.iddk.android;

/**
 * USB product id of a camera (see UsbProductId); 0 until it is set.
 */
public class IddkProductId extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852960L;

	public IddkProductId()
	{
		this.value = 0;
	}

	public IddkProductId(int value)
	{
		this.value = value;
	}
}
