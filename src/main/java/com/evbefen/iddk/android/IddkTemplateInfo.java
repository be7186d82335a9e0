/*
 * Holds the versions and iris counts of a template. The iris-count setters take raw bytes and
 * widen them as unsigned values, while the version setters store their ints unchanged. Each getter
 * returns the last value set, or 0 if none was set.
 */
package com.evbefen.iddk.android;

/**
 * What a template holds: its format and creator versions and how many left, right and unknown
 * irises (the counts are unsigned bytes).
 */
public class IddkTemplateInfo
{
	private int templateVersion;
	private int creatorVersion;
	private int leftIrisCount;
	private int rightIrisCount;
	private int unknownIrisCount;
	private int totalIrisCount;

	public int getTemplateVersion() {
		return templateVersion;
	}

	public void setTemplateVersion(int templateVersion) {
		this.templateVersion = templateVersion;
	}

	public int getCreatorVersion() {
		return creatorVersion;
	}

	public void setCreatorVersion(int creatorVersion) {
		this.creatorVersion = creatorVersion;
	}

	public int getLeftIrisCount() {
		return leftIrisCount;
	}

	/**
	 * Masking with 0xFF keeps the count in 0..255: a byte of -1 (0xFF) is stored as 255, not -1.
	 */
	public void setLeftIrisCount(byte leftIrisCount) {
		this.leftIrisCount = leftIrisCount & 0xFF;
	}

	public int getRightIrisCount() {
		return rightIrisCount;
	}

	public void setRightIrisCount(byte rightIrisCount) {
		this.rightIrisCount = rightIrisCount & 0xFF;
	}

	public int getUnknownIrisCount() {
		return unknownIrisCount;
	}

	public void setUnknownIrisCount(byte unknownIrisCount) {
		this.unknownIrisCount = unknownIrisCount & 0xFF;
	}

	public int getTotalIrisCount() {
		return totalIrisCount;
	}

	/**
	 * The total is stored as given and is not computed from the left, right and unknown counts, so
	 * it need not equal their sum.
	 */
	public void setTotalIrisCount(byte totalIrisCount) {
		this.totalIrisCount = totalIrisCount & 0xFF;
	}
}
