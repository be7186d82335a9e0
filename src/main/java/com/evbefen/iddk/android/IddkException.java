package com.evbefen.iddk.android;

/**
 * Thrown when a value object is given a value outside its allowed list.
 */
public class IddkException extends Exception
{
	private static final long serialVersionUID = 1360826667806852940L;

	public IddkException(String message)
	{
		super(message);
	}
}
