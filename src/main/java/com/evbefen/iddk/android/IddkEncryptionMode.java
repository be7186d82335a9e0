/*
 * Holds one encryption-mode code, none by default, limited to the two constants declared here.
 * Codes are validated against allowedValues through the inherited isIndexUsable, and toString
 * names the stored code.
 */
package com.evbefen.iddk.android;

public class IddkEncryptionMode extends IddkValue
{
	private static final long serialVersionUID = 6636758462265052515L;
	public static final int IDDK_ENCRYPTION_NONE = 0x00;
	public static final int IDDK_ENCRYPTION_FORCE = 0x01;
	private int[] allowedValues = 
			{
		     0x00, 0x01
			};

	public IddkEncryptionMode()
	{
		this.value = IDDK_ENCRYPTION_NONE;
	}

	public IddkEncryptionMode(int value)
	{
		try 
		{
			// On rejection the exception is only printed and the assignment is skipped, so the
			// object is still built.
			this.isIndexUsable(allowedValues, value, "IddkEncryptionMode invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Setter for this class; a rejected code, for example 2, is printed and leaves the previous
	 * mode in place.
	 */
	public void setEncryptionMode(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkEncryptionMode invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{
			e.printStackTrace();
		}
	}

	public String toString()
	{
		String s_mode;

		switch (this.value)
		{
		case IDDK_ENCRYPTION_NONE:
			s_mode = "IDDK_ENCRYPTION_NONE";
			break;

		case IDDK_ENCRYPTION_FORCE:
			s_mode = "IDDK_ENCRYPTION_FORCE";
			break;

		// The fallback text differs from the "Invalid value" used by the other value classes here.
		default:
			s_mode = "Invalid Encryption Mode";
		}

		return s_mode;
	}
}
