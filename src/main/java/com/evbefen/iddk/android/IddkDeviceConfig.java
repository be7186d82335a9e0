/*
 * Mutable record of device settings, grouped as general options, UART link, iris-detection
 * margins, sleep behaviour and a reserved byte block. Fields hold raw byte, int, float and boolean
 * codes rather than IddkValue wrappers, so every setter accepts any value without range checks.
 * The full constructor and setInitValues both rebuild reservedData as a fresh 12-byte array from
 * the caller's input, while setReservedData keeps the caller's array as is.
 */
package com.evbefen.iddk.android;

public class IddkDeviceConfig
{    
    /**
     * Raw encryption code; IddkEncryptionMode defines 0 and 1, but nothing here converts or checks
     * against it.
     */
    private byte encryptionMode;
    /**
     * Set independently of deduplicationThreshold; neither setter reads the other field.
     */
    private boolean enableDeduplication;
    private float deduplicationThreshold;
    private float authenThreshold;
    private boolean supervisedEnrollment;
    private boolean dataClosure;
    private boolean enableStream;
    /**
     * Stream settings are signed bytes, so a value such as 200 passed as (byte) 200 is stored and
     * returned as -56.
     */
    private byte streamScale;
    private byte streamFormat;
    /**
     * Same signed-byte range as the stream fields, from -128 to 127.
     */
    private byte compressionQuality;
    /**
     * UART baud rate as a plain int, 0 in the no-argument constructor.
     */
    private int baudrate;
    /**
     * Raw flow-control byte; IddkFlowControl defines 0 and 1, but no conversion happens here.
     */
    private byte flowControl;
    private boolean checkImageMargin;
    /**
     * Package-private, unlike its neighbours, so classes in this package can read or write it
     * without the accessor.
     */
    float leftRightRatio;
    float topBottomRatio;
    private boolean enableDeepsleepInterrupt;
    private byte sleepMode;
    /**
     * The only setting whose default is not zero or false; the no-argument constructor sets it to
     * 10.
     */
    private int sleepTimeout;
    /**
     * Has length 12 after either constructor or setInitValues, but setReservedData can replace it
     * with an array of any length or with null.
     */
    private byte[] reservedData;

    /**
     * Construct with initial values.
     */
    public IddkDeviceConfig()
    {
        // Every numeric and flag setting starts at zero or false except sleepTimeout.
        encryptionMode = 0;
        enableDeduplication = false;
        deduplicationThreshold = (float) 0.0;
        authenThreshold = (float) 0.0;
        supervisedEnrollment = false;
        dataClosure = false;
        enableStream = false;
        streamScale = 0;
        streamFormat = 0;
        compressionQuality = 0;
        baudrate = 0;
        flowControl = 0;
        checkImageMargin = false;
        leftRightRatio = (float) 0.0;
        topBottomRatio = (float) 0.0;
        enableDeepsleepInterrupt = false;
        sleepMode = 0;
        sleepTimeout = 10;
        // Java zero-fills new arrays, so the reserved block starts as twelve zero bytes.
        reservedData = new byte[12];        
    }

    /**
     * Construct with initial values.
     */
    public IddkDeviceConfig(byte encryptionMode, boolean enableDeduplication,
            float deduplicationThreshold, float authenThreshold,
            boolean superviseEnrollment, boolean dataClosure,
            boolean enableStream, byte streamScale, byte streamFormat,
            byte compressionQuality, int baudrate, byte flowControl,
            boolean checkImageMargin, float leftRightRatio, float topBottomRatio, boolean enableDeepsleepInterrupt, 
            byte sleepMode, int sleepTimeout, byte[] reservedData)
    {
        // Iddk
        this.encryptionMode = encryptionMode;
        // Each argument is stored as given with no range check; only reservedData is copied rather
        // than kept by reference.
        this.enableDeduplication = enableDeduplication;
        this.deduplicationThreshold = deduplicationThreshold;
        this.authenThreshold = authenThreshold;
        this.supervisedEnrollment = superviseEnrollment;
        this.dataClosure = dataClosure; 
        this.enableStream = enableStream;
        this.streamScale = streamScale;
        this.streamFormat = streamFormat;
        this.compressionQuality = compressionQuality;
        // UART
        this.baudrate = baudrate;
        this.flowControl = flowControl;

        // Iris Detection Configurations
        this.checkImageMargin = checkImageMargin;
        this.leftRightRatio = leftRightRatio;
        this.topBottomRatio = topBottomRatio;                
                
        this.enableDeepsleepInterrupt = enableDeepsleepInterrupt;
        this.sleepMode = sleepMode;
        this.sleepTimeout = sleepTimeout;
        // A fresh array means later writes to the caller's array do not reach this config.
        this.reservedData = new byte[12];
        int i;
        
        // All twelve slots are zeroed, so any slot not copied below stays 0.
        for(i=0; i<12; i++)
            this.reservedData[i] = 0;
        
        // A null argument leaves the block as all zeros.
        if (null != reservedData)
        {
            // Copies at most 12 bytes. A 5-byte input fills slots 0 to 4 and leaves 5 to 11 at
            // zero; a 20-byte input keeps only its first 12 bytes.
            int j = reservedData.length<12?reservedData.length:12;
            for(i=0; i<j; i++)
           {
                this.reservedData[i] = reservedData[i];
            }
        }
    }

    /** Set initial values. */
    // Iddk
    public void setInitValues(byte encryptionMode, boolean enableDeduplication,
            float deduplicationThreshold, float authenThreshold,
            boolean superviseEnrollment, boolean dataClosure,
            boolean enableStream, byte streamScale, byte streamFormat,
            byte compressionQuality, int baudrate, byte flowControl,
            boolean checkImageMargin, float leftRight, float topBottom, boolean enableDeepsleepInterrupt, byte sleepMode, int sleepTimeout, byte[] reservedData)
    {
    	
        // Iddk
        this.encryptionMode = encryptionMode;
        // Overwrites every field, reservedData included, so nothing from the previous
        // configuration survives this call.
        this.enableDeduplication = enableDeduplication;
        this.deduplicationThreshold = deduplicationThreshold;
        this.authenThreshold = authenThreshold;
        this.supervisedEnrollment = superviseEnrollment;
        this.dataClosure = dataClosure;
        this.enableStream = enableStream;
        this.streamScale = streamScale;
        this.streamFormat = streamFormat;
        this.compressionQuality = compressionQuality;

        // UART
        this.baudrate = baudrate;
        this.flowControl = flowControl;

        // Iris Detection Configurations
		this.checkImageMargin = checkImageMargin;
		this.leftRightRatio = leftRight;
		this.topBottomRatio = topBottom;
		this.enableDeepsleepInterrupt = enableDeepsleepInterrupt;
		this.sleepMode = sleepMode;
		this.sleepTimeout = sleepTimeout;		
        
        // Replaces the array rather than writing into the old one, so an array returned earlier by
        // getReservedData no longer reflects this config.
        this.reservedData = new byte[12];
        int i;
        
        for(i=0; i<12; i++)
            this.reservedData[i] = 0;
        
        if (null != reservedData)
        {
            int j = reservedData.length<12?reservedData.length:12;
            // Same min(length, 12) copy as the constructor, with zero padding for short input.
            for(i=0; i< j; i++)
           {
                this.reservedData[i] = reservedData[i];
            }
        }
    }
    
    
    
	public boolean isEnableDeepsleepInterrupt() {
		return enableDeepsleepInterrupt;
	}

	public void setEnableDeepsleepInterrupt(boolean enableDeepsleepInterrupt) {
		this.enableDeepsleepInterrupt = enableDeepsleepInterrupt;
	}

	public byte getSleepMode() {
		return sleepMode;
	}

	public void setSleepMode(byte sleepMode) {
		this.sleepMode = sleepMode;
	}

	public int getSleepTimeout() {
		return sleepTimeout;
	}

	/**
	 * No bound is enforced; zero or a negative timeout is stored as given.
	 */
	public void setSleepTimeout(int sleepTimeout) {
		this.sleepTimeout = sleepTimeout;
	}

	/**
	 * Returns the internal array itself, so writing into it changes this config's reserved block.
	 */
	public byte[] getReservedData() {
		return reservedData;
	}

	/**
	 * Stores the caller's reference with no copy or length check, unlike the constructor and
	 * setInitValues.
	 */
	public void setReservedData(byte[] reservedData) {
		this.reservedData = reservedData;
	}

	/**
     * Get the Encryption Mode.
     * 
     * @return
     */
    public byte getEncryptionMode()
    {
        return this.encryptionMode;
    }

    /**
     * Set the Encryption Mode.
     * 
     * @param encryptionMode
     */
    public void setEncryptionMode(byte encryptionMode)
    {
        // Any byte is accepted, including codes IddkEncryptionMode rejects, such as 2.
        this.encryptionMode = encryptionMode;
    }

    /**
     * Get the ED config flag.
     * 
     * @return
     */
    public boolean isEnableDeduplication()
    {
        return this.enableDeduplication;
    }

    /**
     * Set the ED config flag.
     * 
     * @param enableDeduplication
     */
    public void setEnableDeduplication(boolean enableDeduplication)
    {
        this.enableDeduplication = enableDeduplication;
    }

    /**
     * Get The ED threshold.
     * 
     * @return
     */
    public float getDeduplicationThreshold()
    {
        return this.deduplicationThreshold;
    }

    /**
     * Set The ED threshold.
     * 
     * @param deduplicationThreshold
     */
    public void setDeduplicationThreshold(float deduplicationThreshold)
    {
        // The threshold is kept even while deduplication is disabled.
        this.deduplicationThreshold = deduplicationThreshold;
    }

    /**
     * Get The authentication threshold.
     * 
     * @return
     */
    public float getAuthenThreshold()
    {
        return this.authenThreshold;
    }

    /**
     * Set The authentication threshold.
     * 
     * @param authenThreshold
     */
    public void setAuthenThreshold(float authenThreshold)
    {
        this.authenThreshold = authenThreshold;
    }

    /**
     * Get The superviseEnrollment config flag.
     * 
     * @return
     */
    public boolean isSupervisedEnrollment()
    {
        return this.supervisedEnrollment;
    }

    /**
     * Set The superviseEnrollment config flag.
     * 
     * @param superviseEnrollment
     */
    public void setSuperviseEnrollment(boolean superviseEnrollment)
    {
        this.supervisedEnrollment = superviseEnrollment;
    }

    /**
     * Get The dataClosure config flag.
     * 
     * @return
     */
    public boolean isDataClosure()
    {
        return this.dataClosure;
    }

    /**
     * Set The dataClosure config flag.
     * 
     * @param dataClosure
     */
    public void setDataClosure(boolean dataClosure)
    {
        this.dataClosure = dataClosure;
    }

    /**
     * Get The enableStream config flag.
     * 
     * @return
     */
    public boolean isEnableStream()
    {
        return this.enableStream;
    }

    /**
     * Set The enableStream config flag.
     * 
     * @param enableStream
     */
    public void setEnableStream(boolean enableStream)
    {
        this.enableStream = enableStream;
    }

    /**
     * Get The Stream Scale.
     * 
     * @return
     */
    public byte getStreamScale()
    {
        return this.streamScale;
    }

    /**
     * Set The Stream Scale.
     * 
     * @param streamScale
     */
    public void setStreamScale(byte streamScale)
    {
        this.streamScale = streamScale;
    }

    /**
     * Get The Stream Format.
     * 
     * @return
     */
    public byte getStreamFormat()
    {
        return this.streamFormat;
    }

    /**
     * Set The Stream Format.
     * 
     * @param streamFormat
     */
    public void setStreamFormat(byte streamFormat)
    {
        this.streamFormat = streamFormat;
    }

    /**
     * Get The Compression Quality.
     * 
     * @return
     */
    public byte getCompressionQuality()
    {
        return this.compressionQuality;
    }

    /**
     * Set The Compression Quality.
     * 
     * @param compressionQuality
     */
    public void setCompressionQuality(byte compressionQuality)
    {
        this.compressionQuality = compressionQuality;
    }

    /**
     * Get The UART Baudrate.
     * 
     * @return
     */
    public int getBaudrate()
    {
        return this.baudrate;
    }

    /**
     * Set The UART Baudrate.
     * 
     * @param baudrate
     */
    public void setBaudrate(int baudrate)
    {
        // Stored without validation; this class does not apply the rate to any connection.
        this.baudrate = baudrate;
    }

    /**
     * Get The flow control mode.
     * 
     * @return
     */
    public byte getFlowControl()
    {
        return this.flowControl;
    }

    /**
     * Set The flow control mode.
     * 
     * @param flowControl
     */
    public void setFlowControl(byte flowControl)
    {
        // Any byte is accepted, not only the two IddkFlowControl codes.
        this.flowControl = flowControl;
    }

    /**
     * Get the Check Image Margin flag.
     * 
     * @return
     */
    public boolean isCheckImageMargin()
    {
        return this.checkImageMargin;
    }

    /**
     * Set the Check Image Margin flag.
     * 
     * @param checkImageMargin
     */
    public void setCheckImageMargin(boolean checkImageMargin)
    {
        // Only a flag; the two ratio fields below keep their values whether it is true or false.
        this.checkImageMargin = checkImageMargin;
    }

    /**
     * Get the Left-Right Ratio.
     * 
     * @return
     */
    public float getLeftRightRatio()
    {
        return this.leftRightRatio;
    }

    /**
     * Set the Left-Right Ratio.
     * 
     * @param leftRightRatio
     */
    public void setLeftRightRatio(float leftRightRatio)
    {
        // No range check, so negative or very large ratios are stored unchanged.
        this.leftRightRatio = leftRightRatio;
    }

    /**
     * Get the Top-Bottom Ratio.
     * 
     * @return
     */
    public float getTopBottomRatio()
    {
        return this.topBottomRatio;
    }

    /**
     * Set the Top-Bottom Ratio.
     * 
     * @param topBottomRatio
     */
    public void setTopBottomRatio(float topBottomRatio)
    {
        this.topBottomRatio = topBottomRatio;
    }    
    
    
}
