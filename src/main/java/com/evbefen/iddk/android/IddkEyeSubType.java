package com.evbefen.iddk.android;

public class IddkEyeSubType extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852930L;
	public final static int IDDK_UNKNOWN_EYE = 0x00; // This subtype indicates image is not detected as left or right.

	public final static int IDDK_RIGHT_EYE = 0x01; // This subtype indicates image is detected as right eye.

	public final static int IDDK_LEFT_EYE = 0x02;  // This subtype indicates image is detected as left eye.
	
	public final static int IDDK_BOTH_EYE = 0x03;  // This subtype indicates iris image contains both eyes.
	
	/**
	 * Inputs accepted by the int constructor and setValue: exactly the four subtypes 0x00 to 0x03.
	 */
	private int[] allowedValues = 
		{
		     IDDK_UNKNOWN_EYE, IDDK_RIGHT_EYE, IDDK_LEFT_EYE, IDDK_BOTH_EYE
		};
	
	public IddkEyeSubType()
	{
		this.value = IDDK_UNKNOWN_EYE;
	}
	
	/**
	 * If isIndexUsable throws, the trace is printed, value keeps what the superclass gave it, and
	 * no exception reaches the caller.
	 */
	public IddkEyeSubType(int value)
	
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkEyeSubtype invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}	
	}
	
	/**
	 * A rejected subtype leaves the current one in place.
	 */
	public void setValue(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkEyeSubtype invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}	
	}
	
	/**
	 * Any value above 0x03 or below 0x00 prints as "Invalid value".
	 */
	public String toString()
	{
		String s_eyesubtype;
		
		switch (this.value)
		{
			case IDDK_UNKNOWN_EYE:
				s_eyesubtype = "IDDK_UNKNOWN_EYE";
				break;
			
			case IDDK_RIGHT_EYE:
				s_eyesubtype = "IDDK_RIGHT_EYE";
				break;
				
			case IDDK_LEFT_EYE:
				s_eyesubtype = "IDDK_LEFT_EYE";
				break;
				
			case IDDK_BOTH_EYE:
				s_eyesubtype = "IDDK_BOTH_EYE";
				break;
				
			default:
				s_eyesubtype = "Invalid value";
		}
		
		return s_eyesubtype;
	}
}
