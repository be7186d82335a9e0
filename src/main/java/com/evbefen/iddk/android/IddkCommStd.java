/*
 * Holds one communication-standard code, USB by default, limited to the two constants here. Codes
 * are validated against allowedValues through the inherited isIndexUsable before being stored.
 * toString names the stored code.
 */
package com.evbefen.iddk.android;

public class IddkCommStd extends IddkValue
{
	
	private static final long serialVersionUID = 1360826667806852922L;
	
	/** USB */
	public static final int IDDK_COMM_USB = 0x01;
	
	/** UART */
	public static final int IDDK_COMM_UART = 0x02;
	
	private int[] allowedValues = 
		{
		     IDDK_COMM_USB, IDDK_COMM_UART
		};
	
	public IddkCommStd()
	{
		this.value = IddkCommStd.IDDK_COMM_USB;
	}
	
	public IddkCommStd(int value)
	{
		try
		{
			// On an invalid code, for example 3, the exception is printed and the assignment is
			// skipped, so construction still succeeds.
			this.isIndexUsable(allowedValues, value, "IddkCommStd invalid value !");
			this.value = value;
		}
		catch(IddkException e)
		{
			e.printStackTrace();
		}							
	}
	
	public void setValue(int value)
	{
		try
		{
			// A rejected code leaves the current standard unchanged and returns normally.
			this.isIndexUsable(allowedValues, value, "IddkCommStd invalid value !");
			this.value = value;
		}
		catch(IddkException e)
		{
			e.printStackTrace();
		}
	}
	
	public String toString()
	{
		String s_comm_std;
		
		switch (this.value)
		{
			case IddkCommStd.IDDK_COMM_USB:
				s_comm_std = "IDDK_COMM_USB";
				break;
			
			case IddkCommStd.IDDK_COMM_UART:
				s_comm_std = "IDDK_COMM_UART";
				break;
			
			default:
				s_comm_std = "Invalid value";
		}
		
		return s_comm_std;
	}
}
