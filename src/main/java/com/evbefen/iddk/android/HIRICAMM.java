/*
 * Wraps a single int handle, with -1 standing for none when no handle is given. Two instances are
 * equal and hash alike exactly when their handles match, so they can serve as map or set keys.
 */
package com.evbefen.iddk.android;

public final class HIRICAMM
{
	private int handle;
	
	public HIRICAMM()
	{
		handle = -1;
	}
	
	public HIRICAMM(int hiricamm_handler)
	{
		this.handle = hiricamm_handler;
	}
	
	/**
	 * A null source gives the -1 default instead of throwing.
	 */
	public HIRICAMM(HIRICAMM hiricamm) 
	{
		if (hiricamm == null)
			handle = -1;
		else
			this.handle = hiricamm.handle;
	}

	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}
	
	
	@Override
	public boolean equals(Object obj) 
	{
		if (null == obj)
			return false;
		if (!(obj instanceof HIRICAMM))
			return false;
		else
			return handle ==  ((HIRICAMM) obj).handle;
	}
	
	@Override
	public int hashCode()
	{
		return handle;
	}
	
	
}
