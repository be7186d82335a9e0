package com.evbefen.iddk.android;

/**
 * A camera LED. The camera numbers its LEDs as bits: the firmware id is the value minus 2.
 */
public class IddkLedId extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852954L;
	/** Firmware bit 0x01. */
	public static final int IDDK_LED_1 = 0x03;
	/** Firmware bit 0x02, turned off when the camera closes or sleeps. */
	public static final int IDDK_LED_2 = 0x04;
	/** Firmware bit 0x04. */
	public static final int IDDK_LED_3 = 0x06;
	/** Firmware bit 0x08. */
	public static final int IDDK_LED_4 = 0x0A;

	/**
	 * Inputs accepted by the int constructor and setValue; keep this list in step with the
	 * constants above.
	 */
	private int[] allowedValues = 
		{
			IDDK_LED_1, IDDK_LED_2, IDDK_LED_3, IDDK_LED_4
		};

	/**
	 * If isIndexUsable throws, the trace is printed and value stays 0.
	 */
	public IddkLedId(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkLedId invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}

	/**
	 * A rejected value leaves the current one in place.
	 */
	public void setValue(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkLedId invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}
}
