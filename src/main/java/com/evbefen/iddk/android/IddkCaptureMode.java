/*
 * Holds one capture-mode code, limited to the two constants declared here. The constructor and
 * setValue check a code against allowedValues through the inherited isIndexUsable, and toString
 * maps the stored code back to its constant name.
 */
package com.evbefen.iddk.android;

public final class IddkCaptureMode extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852923L;
	public static final int IDDK_TIMEBASED = 0x01;
	public static final int IDDK_FRAMEBASED = 0x02;
	private int[] allowedValues = 
		{
		     0x01, 0x02
		};
	
	public IddkCaptureMode()
	{
		this.value = IDDK_TIMEBASED;
	}
	
	public IddkCaptureMode(int value)
	{
		try 
		{
			// If the check throws, the stack trace is printed and the assignment below is skipped.
			// An invalid code such as 3 therefore leaves whatever value IddkValue set, and the
			// caller gets no signal.
			this.isIndexUsable(allowedValues, value, "IddkCaptureMode invalid value !");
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
			this.isIndexUsable(allowedValues, value, "IddkCaptureMode invalid value !");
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
			case IDDK_TIMEBASED:
				s_mode = "IDDK_TIMEBASED";
				break;
				
			case IDDK_FRAMEBASED:
				s_mode = "IDDK_FRAMEBASED";
				break;
				
			default:
				s_mode = "Invalid value";
		}
		
		return s_mode;
	}
}
