package com.evbefen.iddk.android;

/**
 * How the camera sleeps; the same codes serve as the sleep mode of the device configuration.
 */
public class IddkSleepCode extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852957L;
	/** Sleeps until the next command. */
	public static final int IDDK_SLEEP = 0x01;
	/** Sleeps deeper. */
	public static final int IDDK_DEEP_SLEEP = 0x02;
	/** Powers down: the SDK closes the camera. */
	public static final int IDDK_POWER_DOWN = 0x04;

	/**
	 * Inputs accepted by the int constructor and setValue; keep this list in step with the
	 * constants above.
	 */
	private int[] allowedValues = 
		{
			IDDK_SLEEP, IDDK_DEEP_SLEEP, IDDK_POWER_DOWN
		};

	/**
	 * If isIndexUsable throws, the trace is printed and value stays 0.
	 */
	public IddkSleepCode(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkSleepCode invalid value !");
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
			this.isIndexUsable(allowedValues, value, "IddkSleepCode invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}
}
