/*
 * Describes one image: kind and format as wrapper objects, plus width, height and the raw data
 * bytes. The int setters change the existing wrappers in place, while the object setters replace
 * them. Width, height and data are stored separately, and nothing checks that the data length fits
 * the dimensions.
 */
package com.evbefen.iddk.android;

public class IddkImage
{
	private IddkImageKind imageKind;
	private IddkImageFormat imageFormat;
	private int imageWidth;
	private int imageHeight;
	private byte[] imageData;
	
	public IddkImage()
	{
		// Defaults are built from the raw codes 0 and 2, and the data stays null until set.
		imageKind = new IddkImageKind(0);
		imageFormat = new IddkImageFormat(2);
		imageWidth = 0;
		imageHeight = 0;
		imageData = null;
	}
	
	public IddkImage(int imageKind, int imageFormat, int imageWidth, int imageHeight, byte imageData[])
	{
		this.imageFormat = new IddkImageFormat(imageFormat);
		this.imageKind = new IddkImageKind(imageKind);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// The array is kept by reference, so later writes by the caller show up in this image.
		this.imageData = imageData;
	}

	public IddkImageKind getImageKind() {
		return imageKind;
	}
	
	public void setImageKind(int imageKind)
	{
		// Modifies the current IddkImageKind, so an object returned by getImageKind or passed to
		// setImageKind is changed too; it throws NullPointerException if the kind was set to null.
		this.imageKind.setValue(imageKind);
	}

	public void setImageKind(IddkImageKind imageKind) {
		this.imageKind = imageKind;
	}

	public IddkImageFormat getImageFormat() {
		return imageFormat;
	}
	
	public void setImageFormat(int imageFormat)
	{
		// Same in-place update as setImageKind(int), applied to the format wrapper.
		this.imageFormat.setValue(imageFormat);
	}
	
	public void setImageFormat(IddkImageFormat imageFormat) {
		this.imageFormat = imageFormat;
	}

	/**
	 * Returns the internal array, not a copy, and may return null.
	 */
	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;	
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

}
