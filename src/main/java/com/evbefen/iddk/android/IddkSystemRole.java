package com.evbefen.iddk.android;

/**
 * Role code of a camera user, sent with login and setUserRole.
 */
public class IddkSystemRole extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852961L;

	public IddkSystemRole(int value)
	{
		this.value = value;
	}
}
