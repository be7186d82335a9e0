package com.evbefen.iddk.android;

/**
 * Quality of a captured iris: a total score and the share of the iris that is usable, each 0 to
 * 100.
 */
public class IddkIrisQuality
{
	private int totalScore;
	private int usableArea;

	public IddkIrisQuality()
	{
		totalScore = 0;
		usableArea = 0;
	}

	/**
	 * The camera sends the score as an unsigned byte.
	 */
	public void setTotalScore(byte totalScore)
	{
		this.totalScore = totalScore & 0xFF;
	}

	public int getTotalScore()
	{
		return totalScore;
	}

	public void setUsableArea(byte usableArea)
	{
		this.usableArea = usableArea & 0xFF;
	}

	public int getUsableArea()
	{
		return usableArea;
	}
}
