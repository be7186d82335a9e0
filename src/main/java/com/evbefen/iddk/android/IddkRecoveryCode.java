package com.evbefen.iddk.android;

/**
 * How to recover a camera that does not answer.
 */
public class IddkRecoveryCode extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852958L;
	/** Resets the camera with a USB vendor request. */
	public static final int IDDK_RESET_DEVICE = 0x04;

	/**
	 * Inputs accepted by the int constructor and setValue; keep this list in step with the
	 * constants above.
	 */
	private int[] allowedValues = 
		{
			IDDK_RESET_DEVICE
		};

	/**
	 * If isIndexUsable throws, the trace is printed and value stays 0.
	 */
	public IddkRecoveryCode(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkRecoveryCode invalid value !");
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
			this.isIndexUsable(allowedValues, value, "IddkRecoveryCode invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}
}
