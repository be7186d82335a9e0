/*
 * Holds one UART flow-control code, none by default, limited to the two constants declared here.
 * Codes are validated against allowedValues through the inherited isIndexUsable before being
 * stored. toString names the stored code.
 */
package com.evbefen.iddk.android;

public class IddkFlowControl extends IddkValue
{
	private static final long serialVersionUID = 5342450180095821426L;
	/** NONE */
	public static final int IDDK_UART_FC_NONE = 0;
	
	/** UART Hardware Flow Control */
	public static final int IDDK_UART_FC_HW = 1;
	
	/**
	 * Only 0 and 1 pass the checks below; any other code, such as 2, is rejected.
	 */
	private int[] allowedValues = 
			{
				IDDK_UART_FC_NONE, IDDK_UART_FC_HW
			};
	
	public IddkFlowControl()
	{
		this.value = IddkFlowControl.IDDK_UART_FC_NONE;
	}
	
	public IddkFlowControl(int value)
	{
		try
		{
			// On rejection only the stack trace is printed and the assignment is skipped, so the
			// object is still constructed.
			this.isIndexUsable(allowedValues, value, "IddkFlowControl invalid value !");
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
			// A rejected code keeps the previous setting and returns normally.
			this.isIndexUsable(allowedValues, value, "IddkFlowControl invalid value !");
			this.value = value;
		}
		catch(IddkException e)
		{
			e.printStackTrace();
		}		
	}
	
	public String toString()
	{
		String s_flow_control;
		
		switch(this.value)
		{
			case IDDK_UART_FC_NONE:
				s_flow_control = "IDDK_UART_FC_NONE";
				break;
				
			case IDDK_UART_FC_HW:
				s_flow_control = "IDDK_UART_FC_HW";
				break;
				
			default:
				s_flow_control = "Invalid value";			
		}
		
		return s_flow_control;
	}
	
}
