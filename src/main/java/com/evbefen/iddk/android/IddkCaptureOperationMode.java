/*
 * Holds one capture-operation code, limited to the two constants declared here. The constructor
 * and setValue validate against allowedValues through the inherited isIndexUsable, and toString
 * turns the code back into its constant name.
 */
package com.evbefen.iddk.android;

public class IddkCaptureOperationMode extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852924L;
	public static final int IDDK_AUTO_CAPTURE = 0x01;
	public static final int IDDK_OPERATOR_INITIATED_AUTO_CAPTURE = 0x02;
	private int[] allowedValues = 
		{
		     0x01, 0x02
		};
	
	public IddkCaptureOperationMode()
	{
		this.value = IDDK_AUTO_CAPTURE;
	}
	
	public IddkCaptureOperationMode(int value)
	{
		try 
		{
			// On rejection only the stack trace is printed and the assignment is skipped, so the
			// object is still built.
			this.isIndexUsable(allowedValues, value, "IddkCaptureOperationMode invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}		
	}
	
	public void setValue(int value)
	{
		try 
		{
			// A rejected code, for example 0, leaves the previous value in place and returns
			// normally, so callers cannot tell the change failed.
			this.isIndexUsable(allowedValues, value, "IddkCaptureOperationMode invalid value !");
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
			case IDDK_AUTO_CAPTURE:
				s_mode = "IDDK_AUTO_CAPTURE";
				break;
				
			case IDDK_OPERATOR_INITIATED_AUTO_CAPTURE:
				s_mode = "IDDK_OPERATOR_INITIATED_AUTO_CAPTURE";
				break;
				
			// Any other code, for instance one left by IddkValue after a rejected constructor
			// call, prints as "Invalid value".
			default:
				s_mode = "Invalid value";
		}
		
		return s_mode;
	}

}
