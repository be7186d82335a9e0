/*
 * Carries the settings used to open a device: the communication standard, logging, UART baud rate,
 * reset-on-open and UART flow control. The communication standard is an IddkCommStd object that
 * setInitValues and setCommStd(int) modify in place. Holders of the object from getCommStd or a
 * constructor therefore see those changes. The remaining fields are plain values.
 */
package com.evbefen.iddk.android;

public class IddkConfig 
{	
	private IddkCommStd commStd;
	private boolean enableLog;
	private int uartBaudrate;
	private boolean resetOnOpenDevice;
	private boolean uartFlowControl;
		
	public IddkConfig()
	{
		this.enableLog = false;
		this.uartBaudrate = 0;		
		this.commStd = new IddkCommStd();
		this.resetOnOpenDevice = false;
		this.uartFlowControl = false; 				
	}
	
	/**
	 * Stores the given IddkCommStd reference itself. If it is null, later calls to setInitValues
	 * or setCommStd(int) throw NullPointerException.
	 */
	public IddkConfig(IddkCommStd commStd, boolean enableLog, int uartBaudrate)
	{
		this.commStd = commStd;
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		this.resetOnOpenDevice = false;
		this.uartFlowControl = false;				
	}
	
	public IddkConfig(int commStd, boolean enableLog, int uartBaudrate)
	{
		// An invalid code is only reported by IddkCommStd's constructor, so the config is still
		// built.
		this.commStd = new IddkCommStd(commStd);
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		this.resetOnOpenDevice = false;
		this.uartFlowControl = false;				
	}
	public IddkConfig(int commStd, boolean enableLog, int uartBaudrate, boolean resetOnOpenDevice, boolean uartFlowControl)
	{
		this.commStd = new IddkCommStd(commStd);
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		this.resetOnOpenDevice = resetOnOpenDevice;
		this.uartFlowControl = uartFlowControl;				
	}
	
	
	/**
	 * This three-argument form also forces resetOnOpenDevice and uartFlowControl back to false,
	 * discarding earlier settings.
	 */
	public void setInitValues(int commStd, boolean enableLog, int uartBaudrate)
	{
		// Changes the existing IddkCommStd rather than replacing it; a rejected code leaves the
		// old standard in place.
		this.commStd.setValue(commStd);
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		this.resetOnOpenDevice = false;
		this.uartFlowControl = false;
	}
	public void setInitValues(int commStd, boolean enableLog, int uartBaudrate, boolean resetOnOpenDevice, boolean uartFlowControl)
	{
		this.commStd.setValue(commStd);
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		this.resetOnOpenDevice = resetOnOpenDevice;
		this.uartFlowControl = uartFlowControl;
	}

	public IddkCommStd getCommStd() {
		return commStd;
	}

	/**
	 * Replaces the wrapper, so later int-based updates act on the caller's object.
	 */
	public void setCommStd(IddkCommStd commStd) {
		this.commStd = commStd;
	}
	
	public void setCommStd(int commStd) {
		this.commStd.setValue(commStd);
	}

	public boolean isEnableLog() {
		return enableLog;
	}

	public void setEnableLog(boolean enableLog) {
		this.enableLog = enableLog;
	}

	public void setUartBaudrate(int uartBaudrate) {
		this.uartBaudrate = uartBaudrate;
	}
	
	public int getUartBaudrate() {
		return uartBaudrate;
	}

	public boolean isResetOnOpenDevice() {
		return resetOnOpenDevice;
	}

	public void setResetOnOpenDevice(boolean resetOnOpenDevice) {
		this.resetOnOpenDevice = resetOnOpenDevice;
	}

	public boolean isUartFlowControl() {
		return uartFlowControl;
	}

	public void setUartFlowControl(boolean uartFlowControl) {
		this.uartFlowControl = uartFlowControl;
	}	
	

}
