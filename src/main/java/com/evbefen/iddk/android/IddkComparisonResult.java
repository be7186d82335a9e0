/*
 * Pairs an enrollment id with a float distance; the no-argument form starts with an empty id and
 * 0.0. setID and setEnrollId both write the same field.
 */
package com.evbefen.iddk.android;

public class IddkComparisonResult 
{
	private String enrollId;
	private float distance;
	
	public IddkComparisonResult()
	{
		this.enrollId = "";
		this.distance = 0.0f;
	}
	
	public IddkComparisonResult(String id, float dist)
	{
		this.enrollId = id;
		this.distance = dist;
	}
	
	public String getEnrollId() {
		return enrollId;
	}
	
	/** Alias setEnrollId(String id)
	 * @param id
	 */
	public void setID(String id)
	{
		this.enrollId = id;
	}
	
	public void setEnrollId(String enrollId) {
		this.enrollId = enrollId;
	}

	public float getDistance() {
		return distance;
	}
	
	public void setDistance(float distance) {
		this.distance = distance;
	}

	
}
