/*
 * Records a device's identity and firmware details: product id, name, type id, serial number,
 * property flags, kernel version and revision, and feature bits. The product id is an
 * IddkProductId object that setInitValues and setProductId(int) update in place rather than
 * replace. Anyone holding the object from getProductId therefore sees the new id. All other fields
 * are plain values replaced on each set.
 */
package com.evbefen.iddk.android;

public class IddkDeviceInfo
{
	private IddkProductId productId;
	private String productName;
	private int deviceTypeID;
	private String serialNumber;
	private int propertyFlag;
	private int kernelVersion;
	private int kernelRevision;
	private int deviceFeatures;
	
	public IddkDeviceInfo()
	{
		// Strings start empty rather than null, so getProductName and getSerialNumber on a fresh
		// object return non-null values.
		this.productId = new IddkProductId(); 
		this.productName = "";
		this.deviceTypeID = 0x00;
		this.serialNumber = "";
		this.propertyFlag = 0;
		this.kernelVersion = 0;
		this.kernelRevision = 0;
		this.deviceFeatures = 0;		
	}
	
	public IddkDeviceInfo(IddkProductId productId, String productName, int deviceTypeID,
			String serialNumber, int propertyFlag, int kernelVersion, int kernelRevision, 
			int deviceFeatures)
	{
		// Keeps the passed IddkProductId reference. If it is null, setInitValues and
		// setProductId(int) later throw NullPointerException.
		this.productId = productId;
		this.productName = productName;
		this.deviceTypeID = deviceTypeID;
		this.serialNumber = serialNumber;
		this.propertyFlag = propertyFlag;
		this.kernelVersion = kernelVersion;
		this.kernelRevision = kernelRevision;
		this.deviceFeatures = deviceFeatures;				
	}
	
	public IddkDeviceInfo(int ProductId, String productName, int deviceTypeID,
			String serialNumber, int propertyFlag, int kernelVersion, int kernelRevision, 
			int deviceFeatures)
	{
		// Wraps the raw int in a new IddkProductId, so this object is not shared with the caller.
		this.productId = new IddkProductId(ProductId); 
		this.productName = productName;
		this.deviceTypeID = deviceTypeID;
		this.serialNumber = serialNumber;
		this.propertyFlag = propertyFlag;
		this.kernelVersion = kernelVersion;
		this.kernelRevision = kernelRevision;
		this.deviceFeatures = deviceFeatures;					
	}
	
	public void setInitValues(int ProductId, String productName, int deviceTypeID,
			String serialNumber, int propertyFlag, int kernelVersion, int kernelRevision, 
			int deviceFeatures)
	{
		// Writes into the existing IddkProductId through its setValue instead of allocating one,
		// so productId must be non-null here.
		this.productId.setValue(ProductId);
		this.productName = productName;
		this.deviceTypeID = deviceTypeID;
		this.serialNumber = serialNumber;
		this.propertyFlag = propertyFlag;
		this.kernelVersion = kernelVersion;
		this.kernelRevision = kernelRevision;
		this.deviceFeatures = deviceFeatures;					
		
	}	
	
	public IddkProductId getProductId() {
		return productId;
	}

	/**
	 * Replaces the wrapper; later int-based updates then act on this object, which the caller also
	 * holds.
	 */
	public void setProductId(IddkProductId productId) {
		this.productId = productId;
	}
	
	/**
	 * Mutates the shared wrapper rather than creating a new one.
	 */
	public void setProductId(int ProductId) {
		this.productId.setValue(ProductId);
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getDeviceTypeID() {
		return deviceTypeID;
	}

	public void setDeviceTypeID(int deviceTypeID) {
		this.deviceTypeID = deviceTypeID;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Stored as a whole int; this class does not test or split individual flag bits.
	 */
	public int getPropertyFlag() {
		return propertyFlag;
	}

	public void setPropertyFlag(int propertyFlag) {
		this.propertyFlag = propertyFlag;
	}

	/**
	 * Version and revision are kept as separate ints and never combined here.
	 */
	public int getKernelVersion() {
		return kernelVersion;
	}

	public void setKernelVersion(int kernelVersion) {
		this.kernelVersion = kernelVersion;
	}

	public int getKernelRevision() {
		return kernelRevision;
	}

	public void setKernelRevision(int kernelRevision) {
		this.kernelRevision = kernelRevision;
	}

	/**
	 * Like propertyFlag, kept as an opaque int with no bit decoding in this class.
	 */
	public int getDeviceFeatures() {
		return deviceFeatures;
	}

	public void setDeviceFeatures(int deviceFeatures) {
		this.deviceFeatures = deviceFeatures;
	}
	
	
}
