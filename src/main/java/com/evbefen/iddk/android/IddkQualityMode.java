package com.evbefen.iddk.android;

/**
 * How good a frame must be before a capture completes.
 */
public class IddkQualityMode extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852956L;
	public static final int IDDK_QUALITY_NORMAL = 0x01;
	public static final int IDDK_QUALITY_HIGH = 0x02;
	public static final int IDDK_QUALITY_VERY_HIGH = 0x03;

	/**
	 * Inputs accepted by the int constructor and setValue; keep this list in step with the
	 * constants above.
	 */
	private int[] allowedValues = 
		{
			IDDK_QUALITY_NORMAL, IDDK_QUALITY_HIGH, IDDK_QUALITY_VERY_HIGH
		};

	/**
	 * If isIndexUsable throws, the trace is printed and value stays 0.
	 */
	public IddkQualityMode(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkQualityMode invalid value !");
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
			this.isIndexUsable(allowedValues, value, "IddkQualityMode invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}
}
