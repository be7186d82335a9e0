package com.evbefen.iddk.android;

/**
 * An int value shared by the SDK's value objects. Subclasses list the values they accept and check
 * them with isIndexUsable.
 */
public class IddkValue extends Number
{
	private static final long serialVersionUID = 1360826667806852920L;
	protected int value;

	public IddkValue()
	{
		this.value = 0;
	}

	public IddkValue(int value)
	{
		this.value = value;
	}

	/**
	 * Throws IddkException with the given message when value is not one of allowedValues.
	 */
	protected void isIndexUsable(int[] allowedValues, int value, String message) throws IddkException
	{
		for (int allowed : allowedValues)
		{
			if (allowed == value)
				return;
		}
		throw new IddkException(message);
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
	public int intValue()
	{
		return this.value;
	}

	@Override
	public long longValue()
	{
		return this.value;
	}

	@Override
	public float floatValue()
	{
		return this.value;
	}

	@Override
	public double doubleValue()
	{
		return this.value;
	}

	@Override
	public String toString()
	{
		return Integer.toString(this.value);
	}
}
