package com.evbefen.iddk.android;

import java.io.Serializable;

/**
 * A mutable int, used as an out-parameter; IddkFloat is its float twin.
 */
public class IddkInteger implements Serializable
{
	private static final long serialVersionUID = 1360826667806852941L;
	private int value;

	public IddkInteger()
	{
		this.value = 0;
	}

	public int getValue()
	{
		return this.value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return Integer.toString(this.value);
	}
}
