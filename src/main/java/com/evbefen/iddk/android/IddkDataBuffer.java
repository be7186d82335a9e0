/*
 * Serializable holder for one byte array, which stays null until set when built without data. The
 * array is stored and returned by reference, not copied.
 */
package com.evbefen.iddk.android;

import java.io.Serializable;

public class IddkDataBuffer implements Serializable
{
	private static final long serialVersionUID = 30041986L;
	private byte data[];

	public IddkDataBuffer(byte[] data)
	{
		this.data = data;
	}
	
	public IddkDataBuffer()
	{
		this.data = null;
	}
	
	public void setData(byte[] data) 
	{
		this.data = data;		
	}
	
	public byte[] getData()
	{
		return data;
	}
	
}
