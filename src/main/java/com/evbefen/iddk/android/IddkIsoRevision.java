package com.evbefen.iddk.android;

/**
 * Revision of the ISO/IEC 19794-6 iris image record.
 */
public class IddkIsoRevision extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852955L;
	/** First revision: uncropped and VGA images only. */
	public static final int IDDK_ISO_2005 = 0x01;
	/** Second revision. */
	public static final int IDDK_ISO_2011 = 0x02;

	/**
	 * Inputs accepted by the int constructor and setValue; keep this list in step with the
	 * constants above.
	 */
	private int[] allowedValues = 
		{
			IDDK_ISO_2005, IDDK_ISO_2011
		};

	/**
	 * If isIndexUsable throws, the trace is printed and value stays 0.
	 */
	public IddkIsoRevision(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkIsoRevision invalid value !");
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
			this.isIndexUsable(allowedValues, value, "IddkIsoRevision invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}
}
