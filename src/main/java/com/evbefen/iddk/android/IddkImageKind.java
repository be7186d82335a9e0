package com.evbefen.iddk.android;

/**
 * Kind of an iris image; 1, 2, 3 and 7 are the ISO/IEC 19794-6 image types. 0 marks an image
 * whose kind is not set yet.
 */
public class IddkImageKind extends IddkValue
{
	private static final long serialVersionUID = 1360826667806852952L;
	public static final int IDDK_IMAGE_KIND_NONE = 0x00;
	/** The whole camera frame. */
	public static final int IDDK_IMAGE_KIND_UNCROPPED = 0x01;
	/** 640 x 480 around the iris. */
	public static final int IDDK_IMAGE_KIND_VGA = 0x02;
	/** Cropped to the iris and a margin. */
	public static final int IDDK_IMAGE_KIND_CROPPED = 0x03;
	/** Cropped, with all but the iris masked. */
	public static final int IDDK_IMAGE_KIND_CROPPED_MASKED = 0x07;
	/** Cropped and masked, compressed to 1536 bytes (ISO only). */
	public static final int IDDK_IMAGE_KIND_CROPPED_MASKED_1536 = 0x1007;
	/** To 2560 bytes. */
	public static final int IDDK_IMAGE_KIND_CROPPED_MASKED_2560 = 0x1008;
	/** To 3584 bytes. */
	public static final int IDDK_IMAGE_KIND_CROPPED_MASKED_3584 = 0x1009;
	/** To 5120 bytes. */
	public static final int IDDK_IMAGE_KIND_CROPPED_MASKED_5120 = 0x100A;

	/**
	 * Inputs accepted by the int constructor and setValue; keep this list in step with the
	 * constants above.
	 */
	private int[] allowedValues = 
		{
			IDDK_IMAGE_KIND_NONE, IDDK_IMAGE_KIND_UNCROPPED, IDDK_IMAGE_KIND_VGA, IDDK_IMAGE_KIND_CROPPED, IDDK_IMAGE_KIND_CROPPED_MASKED, IDDK_IMAGE_KIND_CROPPED_MASKED_1536, IDDK_IMAGE_KIND_CROPPED_MASKED_2560, IDDK_IMAGE_KIND_CROPPED_MASKED_3584, IDDK_IMAGE_KIND_CROPPED_MASKED_5120
		};

	/**
	 * If isIndexUsable throws, the trace is printed and value stays 0.
	 */
	public IddkImageKind(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkImageKind invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}

	/**
	 * A rejected value leaves the current one in place.
	 */
	public void setValue(int value)
	{
		try 
		{
			this.isIndexUsable(allowedValues, value, "IddkImageKind invalid value !");
			this.value = value;
		} 
		catch (IddkException e) 
		{			
			e.printStackTrace();
		}
	}
}
