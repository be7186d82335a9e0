/*
 * Holds one capture-status code from the five constants declared here. The constructor and
 * setValue validate a code against allowedValues through the inherited isIndexUsable. toString
 * maps each listed code back to its constant name.
 */
package com.evbefen.iddk.android;

public class IddkCaptureStatus extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852926L;
	public static final int IDDK_IDLE = 0x00;
	public static final int IDDK_READY = 0x01;
	public static final int IDDK_CAPTURING = 0x02;
	public static final int IDDK_COMPLETE = 0x03;
	public static final int IDDK_ABORT = 0x05;
	/**
	 * The codes skip 0x04, so a status of 4 is rejected by the checks below and prints as "Invalid
	 * value".
	 */
	private int[] allowedValues = 
		{
			IDDK_IDLE, IDDK_READY, IDDK_CAPTURING, IDDK_COMPLETE, IDDK_ABORT	     
		};
	
	public IddkCaptureStatus()
	{
		this.value = IDDK_IDLE;
	}
	
	public IddkCaptureStatus(int value)
	{
		try 
		{
			// If the check throws, the exception is only printed and the field assignment is
			// skipped, so the object exists with an unvalidated value.
			this.isIndexUsable(allowedValues, value, "IddkCaptureStatus invalid value !");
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
			// A rejected code keeps the previous status rather than resetting it to IDDK_IDLE.
			this.isIndexUsable(allowedValues, value, "IddkCaptureStatus invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}
	
	public String toString()
	{
		String s_status;
		
		switch (this.value)
		{
			case IDDK_IDLE:	
				s_status = "IDDK_IDLE";	
				break;
				
			case IDDK_READY:	
				s_status = "IDDK_READY";	
				break;
				
			case IDDK_CAPTURING:	
				s_status = "IDDK_CAPTURING";	
				break;
				
			case IDDK_COMPLETE:	
				s_status = "IDDK_COMPLETE";	
				break;
								
			case IDDK_ABORT:	
				s_status = "IDDK_ABORT";	
				break;
				
			default:
				s_status = "Invalid value";
		}
		
		return s_status;
	}

}
