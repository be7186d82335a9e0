/*
 * Singleton Android front end for a USB iris camera. Each public method checks the controller, the
 * device handle and that a device is open, then validates its arguments and packs a little-endian
 * command block. It runs a numbered firmware command through FirmwareProtocol and unpacks the
 * status block or bulk reply into the caller's Iddk objects, returning an IddkResult code. Call
 * order matters: getInstance, then scanDevices and openDevice to register a handle, then
 * initCamera to size the image buffers, and only then the capture, result, template and gallery
 * calls. Most calls share one 700416-byte commandData buffer and reusable output objects. When
 * startCapture gets a callback, a FirmwareThread runs captureLoop, which reports frames and status
 * changes through that callback until the capture ends.
 */
package com.evbefen.iddk.android;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evbefen.driver.UsbController;
import com.evbefen.driver.UsbDataObject;
import com.evbefen.driver.UsbLog;
import com.evbefen.driver.UsbProductId;
import com.evbefen.firmware.FirmwareData;
import com.evbefen.firmware.FirmwareProc;
import com.evbefen.firmware.FirmwareProtocol;
import com.evbefen.firmware.FirmwareThread;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Public device calls are synchronized on the instance, but Iddk_IsBinocular and recovery are not,
 * and captureLoop runs on its own thread without holding the lock, reading and writing
 * captureState directly.
 */
@SuppressLint("DefaultLocale")
public final class Iddk2000Apis
{
  /**
   * Byte size of an ID slot on the wire: validateID allows at most 31 characters so that an ID
   * plus its terminating zero byte fits, and compare1N reads each matched ID from a 32-byte field.
   */
  public static final int IRIC_ID_SIZE = 32;
  /**
   * The one instance handed out by getInstance; the private constructor and the throwing clone
   * keep it the only one.
   */
  private static Iddk2000Apis instance = null;
  /**
   * Static, so the USB controller and the protocol built on it are created once per process by
   * initController and shared by every later getInstance call, whatever Context that call passes.
   */
  private static UsbController usbController = null;
  private static FirmwareProtocol firmwareProtocol = null;
  /**
   * SDK-wide settings: setSdkConfig stores into it, getSdkConfig copies out of it, and scanDevices
   * and openDevice branch on its communication standard.
   */
  private static IddkConfig config = new IddkConfig(1, false, 115200, false, false);
  /**
   * Kept apart from config because getSdkConfig reports this copy and updateBinocularFlag reads it
   * on every successful open to decide whether to send its reset commands.
   */
  private static boolean resetOnOpenDevice;
  /**
   * Parallel lists: entry i of deviceNames and entry i of deviceHandles describe the same open
   * device, so every addition and removal must touch both at the same index; findDeviceIndex
   * returns that shared index.
   */
  private ArrayList<String> deviceNames = null;
  private ArrayList<Integer> deviceHandles = null;
  /**
   * Device count from the last successful scanDevices; openDevice scans again only while it is
   * zero.
   */
  private int deviceCount = 0;
  /**
   * Firmware version from which setDeviceConfig validates the sleep mode and sleep timeout;
   * getDeviceConfig compares against the same value before decoding those fields.
   */
  public static int FW_VERSION_THAT_HAVE_PM = 262144;
  /**
   * Shared transfer buffer for command payloads and replies; its length is set per call, and
   * enrollTemplate, compare11WithTemplate, compare11WithEncryptedTemplate and
   * updateCustomerCertificate point its data at a caller's array for one call and put the original
   * array back afterwards.
   */
  private UsbDataObject commandData = null;
  /**
   * Camera and capture flags shared between the public calls and the capture thread.
   */
  private CaptureState captureState = null;
  /**
   * Receives the raw ID list in internalGetGalleryInfo; given 180000 bytes by initLibrary.
   */
  private UsbDataObject galleryBuffer = null;
  /**
   * Receives templates in getResultTemplate and the enrollee template calls; given 32256 bytes by
   * initLibrary.
   */
  private UsbDataObject templateBuffer = null;
  /**
   * Frame buffer for readCaptureImages, sized by initCamera as two frames plus the 10-byte frame
   * header.
   */
  private UsbDataObject imageBuffer = null;
  /**
   * Result-image transfer buffers sized by initCamera; internalGetResultImage passes only slot 0
   * to executeResultCommand, for both items of a binocular reply.
   */
  private UsbDataObject[] imageBuffers = null;
  /**
   * Receives encrypted templates in getEncryptedResultTemplate; sized by initCamera to two frames.
   */
  private UsbDataObject encryptedBuffer = null;
  /**
   * Runs captureLoop when startCapture is given a callback; stopCapture and operateCapture stop it
   * and drop the reference, so startCapture makes a new one next time.
   */
  private FirmwareThread captureThread = null;
  /**
   * Set by updateBinocularFlag from the product property flags; it decides whether one or two
   * images, qualities and buffers are returned and which eye subtypes the capture and result calls
   * accept.
   */
  private boolean binocular = false;
  /**
   * Reusable per-slot output objects, slot 0 and slot 1: the lists returned to callers hold these
   * same objects, so the next read of the same kind overwrites what a caller is still holding.
   */
  private IddkImage[] images = null;
  private IddkDataBuffer[] dataBuffers = null;
  private IddkImage[] resultImages = null;
  private IddkIrisQuality[] irisQualities = null;
  /**
   * Chosen in openDevice from the device version word or its revision; the feature checks compare
   * it with 131099 and 262144, and it stays 0 until a device has been opened.
   */
  private int firmwareVersion = 0;
  /**
   * Accepted values of the upper 16 bits of firmwareVersion, checked in openDevice.
   */
  private int[] supportedMajorVersions = { 2, 3, 4 };
  /**
   * Handed to FirmwareThread.startThread together with this instance as owner, so the thread can
   * reach captureLoop.
   */
  private FirmwareProc captureCallback = null;

  /**
   * Builds the reusable objects; buffers that depend on the camera resolution stay unallocated
   * until initCamera, and the gallery and template buffers until initLibrary.
   */
  private Iddk2000Apis()
  {
    this.deviceCount = 0;
    this.commandData = null;
    this.captureState = null;
    this.galleryBuffer = null;
    this.templateBuffer = null;
    this.imageBuffer = null;
    this.imageBuffers = null;
    this.encryptedBuffer = null;

    this.captureThread = null;

    this.binocular = false;
    this.images = null;
    this.dataBuffers = null;
    this.resultImages = null;
    this.irisQualities = null;

    this.firmwareVersion = 0;

    // Entry point of the capture thread: runs the capture loop of the owning instance
    this.captureCallback = new FirmwareProc()
    {
      @Override
      public void Invoke(Object owner, HIRICAMM phDevice)
      {
        // A null or foreign owner is ignored, so the thread only ever drives captureLoop on an
        // Iddk2000Apis instance.
        if (owner == null) return;
        if (owner instanceof Iddk2000Apis) ((Iddk2000Apis)owner).captureLoop(phDevice);
      }
    };

    this.deviceNames = new ArrayList<String>();
    this.deviceHandles = new ArrayList<Integer>();

    this.commandData = new UsbDataObject();
    // Fixed capacity that the template, certificate and nonvolatile-data size checks below compare
    // against.
    this.commandData.data = new byte[700416];
    this.commandData.length = 700416;

    this.captureState = new CaptureState();
    this.galleryBuffer = new UsbDataObject();
    this.templateBuffer = new UsbDataObject();
    this.imageBuffer = new UsbDataObject();
    this.imageBuffers = new UsbDataObject[2];
    this.images = new IddkImage[2];
    this.dataBuffers = new IddkDataBuffer[2];
    this.irisQualities = new IddkIrisQuality[2];
    this.resultImages = new IddkImage[2];
    // Two slots, one per eye image on a binocular device; monocular devices use only slot 0.
    for (int i = 0; i < 2; i++)
    {
      this.imageBuffers[i] = new UsbDataObject();
      this.images[i] = new IddkImage();
      this.dataBuffers[i] = new IddkDataBuffer();
      this.irisQualities[i] = new IddkIrisQuality();
      this.resultImages[i] = new IddkImage();
    }
    this.encryptedBuffer = new UsbDataObject();
  }

  /**
   * Allocates the gallery and template receive buffers; it returns 12 as soon as either allocation
   * fails, leaving the template buffer unallocated when the gallery one failed, and 0 otherwise.
   */
  protected IddkResult initLibrary()
  {
    IddkResult ret = new IddkResult(0);

    if (!this.galleryBuffer.safeAlloc(180000))
    {
      ret.setValue(12);
      return ret; }
    if (!this.templateBuffer.safeAlloc(32256))
    {
      ret.setValue(12);
      return ret;
    }
    return ret;
  }

  /**
   * Throws so the singleton cannot be copied.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException();
  }

  /**
   * Linear search of the open handles for the handle in phDevice; returns its index, which is also
   * the index in deviceNames, or -1 for a null or unknown handle, which the public calls turn into
   * result 14.
   */
  private int findDeviceIndex(HIRICAMM phDevice)
  {
    UsbLog.writeToFile("-->findDeviceHandle", 4);

    if (phDevice == null) return -1;

    for (int i = 0; i < this.deviceHandles.size(); i++) {
      if (((Integer)this.deviceHandles.get(i)).intValue() == phDevice.getHandle()) return i;
    }
    UsbLog.writeToFile("<--findDeviceHandle", 4);
    return -1;
  }

  /**
   * The camera counts as ready only after initCamera finished all its allocations and before
   * deinitCamera.
   */
  private boolean isCameraInitialized()
  {
    return (this.captureState != null) && (this.captureState.cameraReady);
  }

  /**
   * Empties each image in place, with zero size and no data, without removing it from the list, so
   * a failed read hands back no stale pixels.
   */
  private void clearImages(ArrayList<IddkImage> iddkImages)
  {
    for (int i = 0; i < iddkImages.size(); i++)
    {
      ((IddkImage)iddkImages.get(i)).setImageWidth(0);
      ((IddkImage)iddkImages.get(i)).setImageHeight(0);
      ((IddkImage)iddkImages.get(i)).setImageData(null);
    }
  }

  /**
   * Reads the latest frame set with command 8207 into imageBuffer and copies each image into the
   * reusable images slots. The reply starts with a 10-byte header of status byte, format byte,
   * width int and height int, followed by one w*h image per eye. Example: at 640x480 each image is
   * 307200 bytes, at offsets 10 and 307210. Returns 12293 before any firmware call when capture
   * has not started, and 10 with the images emptied when the sizes do not fit the buffers.
   */
  private IddkResult readCaptureImages(HIRICAMM phDevice, ArrayList<IddkImage> iddkImages, IddkInteger numOfImages, IddkCaptureStatus captureStatus)
  {
    IddkResult ret = new IddkResult();
    int w, h;
    if ((iddkImages == null) || (numOfImages == null))
    {
      ret.setValue(15);
      return ret;
    }

    // Checked before talking to the device so that captureLoop can fall back to status polling
    // when it sees 12293.
    if (!this.captureState.capturing)
    {
      ret.setValue(12293);
      return ret;
    }

    ret = firmwareProtocol.executeWithOutput((short)8207, 0, 12, this.imageBuffer, phDevice.getHandle());
    if (ret.getValue() != 0)
    {
      return ret;
    }

    // The expected count is set before parsing; the eye-subtype cases below may still add only one
    // image to the list.
    numOfImages.setValue(this.binocular ? 2 : 1);
    iddkImages.clear();

    ByteBuffer byteBuffer = ByteBuffer.wrap(this.imageBuffer.data);

    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

    // The status byte is consumed even without a captureStatus so that the format byte is read at
    // offset 1.
    if (captureStatus != null) { captureStatus.setValue(byteBuffer.get()); }
    else {
      byteBuffer.get();
    }
    byte imageFormat = (byte)(byteBuffer.get() & 0xFF);
    w = byteBuffer.getInt();
    h = byteBuffer.getInt();

    for (int i = 0; i < numOfImages.getValue(); i++)
    {
      // With eye subtype 2 on a binocular device the single image is stored in slot 1 and the loop
      // exits after it; with subtype 1 it lands in slot 0 and the loop also stops after one image.
      if ((this.binocular) && (this.captureState.eyeSubtype == 2))
      {
        i = 1;
      }

      int offset = 0;

      // Subtype 2 replies carry only one image, at offset 0; otherwise image i sits i whole images
      // after the header.
      if (this.captureState.eyeSubtype == 2)
        offset = 0;
      else {
        offset = i;
      }

      // Computed as long so that width times height cannot wrap before the checks, which reject
      // negative sizes, a slot smaller than the image and an image reaching past the reply buffer.
      long imageSize = (long)w * h;
      if ((w < 0) || (h < 0) || (this.images[i].getImageData() == null) || 
        (imageSize > this.images[i].getImageData().length) || 
        (10 + (offset + 1) * imageSize > this.imageBuffer.data.length))
      {
        ret.setValue(10);
        break;
      }

      // The source position is the 10-byte header plus offset whole images.
      System.arraycopy(this.imageBuffer.data, 10 + offset * w * h, this.images[i].getImageData(), 
        0, w * h);
      this.images[i].setImageFormat(imageFormat);
      this.images[i].setImageWidth(w);
      this.images[i].setImageHeight(h);

      iddkImages.add(this.images[i]);
      if ((this.binocular) && ((this.captureState.eyeSubtype == 2) || (this.captureState.eyeSubtype == 1)))
        break;
    }
    // On any failure the list is left with emptied images rather than partial ones.
    if (ret.getValue() != 0)
      clearImages(iddkImages);
    return ret;
  }

  /**
   * Runs command 8206 expecting one status byte and copies it into captureStatus; when the command
   * fails captureStatus keeps its previous value and the error is returned.
   */
  private IddkResult readCaptureStatus(HIRICAMM phDevice, IddkCaptureStatus captureStatus)
  {
    IddkResult ret = new IddkResult();

    if (captureStatus == null)
    {
      ret.setValue(15);
      return ret;
    }

    ret = firmwareProtocol.executeSimple((short)8206, 0, 1, phDevice.getHandle());
    if (ret.getValue() == 0)
    {
      captureStatus.setValue(0);

      byte[] status = new byte[1];
      firmwareProtocol.getStatusBlkData(status, 1);
      captureStatus.setValue(status[0]);
    }
    return ret;
  }

  /**
   * Creates the controller and its protocol only the first time; later calls keep the existing
   * pair and still return 0.
   */
  private static IddkResult initController(Context context, boolean bUseAsyncIoctrl)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      usbController = new UsbController(context, bUseAsyncIoctrl);
      firmwareProtocol = new FirmwareProtocol(usbController);
    }

    return ret;
  }

  /**
   * Reads the version word through driver ioctl 20 as a little-endian int and returns 8 if that
   * ioctl fails. Only when the word equals 196631 does it also query ioctl 225 for a revision,
   * which becomes 0 if that second ioctl fails. openDevice prefers a non-zero revision over the
   * version word.
   */
  protected IddkResult getDeviceVersion(HIRICAMM phDevice, IddkInteger version, IddkInteger revision)
  {
    IddkResult ret = new IddkResult();

    int iIndex = findDeviceIndex(phDevice);
    if (iIndex < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((version == null) || (revision == null))
    {
      ret.setValue(15);
      return ret;
    }

    // Four bytes hold the little-endian version int.
    UsbDataObject buf = new UsbDataObject();
    buf.data = new byte[4];
    int iResult = usbController.ioclt(20, buf, phDevice.getHandle());
    if (iResult < 0)
    {
      ret.setValue(8);
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(buf.data);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    version.setValue(byteBuffer.getInt());

    // Any other version word returns here with revision left untouched.
    if ((ret.getValue() != 0) || 
      (version.getValue() != 196631)) {
      return ret;
    }
    UsbDataObject buf2 = new UsbDataObject();
    buf2.data = new byte[4];
    buf2.data[0] = 0;
    buf2.data[1] = 0;
    buf2.data[2] = 0;
    buf2.data[3] = 0;
    iResult = usbController.ioclt(225, buf2, phDevice.getHandle());

    if (iResult < 0) {
      revision.setValue(0);
    } else {
      ByteBuffer byteBuffer2 = ByteBuffer.wrap(buf2.data);
      byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
      revision.setValue(byteBuffer2.getInt());
    }
    return ret;
  }

  /**
   * Lazily builds the singleton on the first call and sets up the shared controller with the given
   * Context; later calls return the same instance and ignore their Context. Synchronized on the
   * class so two concurrent first calls cannot build two instances.
   */
  public static synchronized Iddk2000Apis getInstance(Context mycontext)
  {
    if (instance == null)
    {
      instance = new Iddk2000Apis();
      initController(mycontext, false);
      instance.initLibrary();
    }

    return instance;
  }

  /**
   * Appends a fixed description to the caller's buffer without clearing it first; returns 15 for a
   * null buffer.
   */
  public static IddkResult getSdkDescription(StringBuffer sdkDesc)
  {
    IddkResult ret = new IddkResult(0);

    if (sdkDesc == null)
    {
      ret.setValue(15);
      return ret;
    }

    String desc = "IriShield SDK version " + "3.3.0." + "\n" + "Copyright(C) " + "2013" + " by Example Imaging Corp. All rights reserved.";
    sdkDesc.append(desc);
    return ret;
  }

  /**
   * Copies the stored settings into cfg; the reset-on-open flag comes from the separate static
   * field rather than from config.
   */
  public static IddkResult getSdkConfig(IddkConfig cfg)
  {
    IddkResult ret = new IddkResult(0);

    if (cfg == null)
    {
      ret.setValue(15);
      return ret;
    }

    cfg.setCommStd(config.getCommStd());
    cfg.setEnableLog(config.isEnableLog());
    cfg.setUartBaudrate(config.getUartBaudrate());
    cfg.setResetOnOpenDevice(resetOnOpenDevice);
    cfg.setUartFlowControl(config.isUartFlowControl());

    return ret;
  }

  /**
   * Accepts only communication standard 1: values other than 1 and 2 give 15 and 2 gives 20, both
   * leaving the stored settings unchanged. On success it stores every field, switches file logging
   * on or off to match, and updates the static reset-on-open flag that openDevice later reads.
   */
  public static IddkResult setSdkConfig(IddkConfig cfg)
  {
    IddkResult ret = new IddkResult(0);

    if ((cfg == null) || 
      ((cfg.getCommStd().getValue() != 2) && (cfg.getCommStd().getValue() != 1)))
    {
      ret.setValue(15);
      return ret;
    }

    if (cfg.getCommStd().getValue() == 2)
    {
      ret.setValue(20);
      return ret;
    }

    config.setCommStd(cfg.getCommStd());
    config.setEnableLog(cfg.isEnableLog());
    config.setUartBaudrate(cfg.getUartBaudrate());
    config.setUartFlowControl(cfg.isUartFlowControl());
    config.setResetOnOpenDevice(cfg.isResetOnOpenDevice());

    if (config.isEnableLog())
    {
      UsbLog.enableLog();
    }
    else
    {
      UsbLog.disableLog();
    }

    resetOnOpenDevice = cfg.isResetOnOpenDevice();
    return ret;
  }

  /**
   * Reads the device configuration with command 4288 into commandData and decodes it little-endian
   * in a fixed order. The base block is 20 bytes: two bytes, two floats, six bytes and the baud
   * rate int. Firmware above 131099 adds flow control, the margin flag and two ratio floats, 10
   * bytes; from 262144 four power-management bytes follow; then 12 reserved bytes, 46 bytes in all
   * on the newest firmware, the size setDeviceConfig writes.
   */
  public synchronized IddkResult getDeviceConfig(HIRICAMM phDevice, IddkDeviceConfig deviceConfig)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (deviceConfig == null)
    {
      ret.setValue(15);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    ret = firmwareProtocol.executeWithOutput((short)4288, 0, 4, this.commandData, phDevice.getHandle());

    if (ret.getValue() != 0)
    {
      return ret;
    }

    // Twenty bytes is the size of the base fields decoded next.
    if (this.commandData.length < 20)
    {
      ret.setValue(10);
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(this.commandData.data);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    deviceConfig.setEncryptionMode(byteBuffer.get());
    deviceConfig.setEnableDeduplication(byteBuffer.get() != 0);
    deviceConfig.setDeduplicationThreshold(byteBuffer.getFloat());
    deviceConfig.setAuthenThreshold(byteBuffer.getFloat());
    deviceConfig.setSuperviseEnrollment(byteBuffer.get() != 0);
    deviceConfig.setDataClosure(byteBuffer.get() != 0);
    deviceConfig.setEnableStream(byteBuffer.get() != 0);
    deviceConfig.setStreamScale(byteBuffer.get());
    deviceConfig.setStreamFormat(byteBuffer.get());
    deviceConfig.setCompressionQuality(byteBuffer.get());

    deviceConfig.setBaudrate(byteBuffer.getInt());

    // Older firmware has no extended fields, so the else branch fills neutral values instead.
    if (this.firmwareVersion > 131099)
    {
      deviceConfig.setFlowControl(byteBuffer.get());
      deviceConfig.setCheckImageMargin(byteBuffer.get() != 0);
      deviceConfig.setLeftRightRatio(byteBuffer.getFloat());
      deviceConfig.setTopBottomRatio(byteBuffer.getFloat());

      if (this.firmwareVersion >= 262144)
      {
        deviceConfig.setEnableDeepsleepInterrupt(byteBuffer.get() != 0);
        deviceConfig.setSleepMode(byteBuffer.get());

        // Sleep timeout is sent as two little-endian bytes
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(byteBuffer.get());
        bb.put(byteBuffer.get());
        // The two high bytes are zero so the value is read unsigned, e.g. bytes 0x2C 0x01 give
        // 300.
        bb.put((byte)0);
        bb.put((byte)0);

        deviceConfig.setSleepTimeout(bb.getInt(0));
      }
      // Twelve reserved bytes end the block and are passed to the caller unchanged.
      byte[] reservedData = new byte[12];
      for (int i = 0; i < 12; i++)
        reservedData[i] = byteBuffer.get();
      deviceConfig.setReservedData(reservedData);
    }
    else
    {
      deviceConfig.setFlowControl((byte)0);
      deviceConfig.setCheckImageMargin(false);
      deviceConfig.setLeftRightRatio(0.0F);
      deviceConfig.setTopBottomRatio(0.0F);
    }
    return ret;
  }

  /**
   * Validates every field against fixed ranges, returning 15 on the first bad one, then packs the
   * same little-endian layout getDeviceConfig decodes and sends it with command 4289, the packed
   * bytes travelling as payload in commandData. Ranges: encryption mode 0 or 1, both thresholds
   * 0.8 to 1.1, stream scale 1, 2, 4, 8 or 16, stream format 2, compression quality 1 to 100, flow
   * control 0 or 1, margin ratios in (0, 1] when margin checking is on, sleep mode 1, 2 or 4 and
   * sleep timeout 0 or at least 10.
   */
  public synchronized IddkResult setDeviceConfig(HIRICAMM phDevice, IddkDeviceConfig deviceConfig)
  {
    UsbLog.writeToFile("-->setDeviceConfig", 4);

    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      UsbLog.writeToFile("setDeviceConfig(). INVALID HANDLE", 4);
      ret.setValue(14);
      return ret;
    }

    if (deviceConfig == null)
    {
      ret.setValue(15);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((deviceConfig.getEncryptionMode() != 0) && (deviceConfig.getEncryptionMode() != 1))
    {
      ret.setValue(15);
      return ret;
    }

    if ((deviceConfig.getDeduplicationThreshold() < 0.8F) || (deviceConfig.getDeduplicationThreshold() > 1.1F))
    {
      ret.setValue(15);
      return ret;
    }

    if ((deviceConfig.getAuthenThreshold() < 0.8F) || (deviceConfig.getAuthenThreshold() > 1.1F))
    {
      ret.setValue(15);
      return ret;
    }

    if ((deviceConfig.getStreamScale() != 1) && (deviceConfig.getStreamScale() != 2) && (deviceConfig.getStreamScale() != 4) && (deviceConfig.getStreamScale() != 8) && (deviceConfig.getStreamScale() != 16))
    {
      ret.setValue(15);
      return ret;
    }

    if (deviceConfig.getStreamFormat() != 2)
    {
      ret.setValue(15);
      return ret;
    }

    if ((deviceConfig.getCompressionQuality() < 1) || (deviceConfig.getCompressionQuality() > 100))
    {
      ret.setValue(15);
      return ret;
    }

    // Flow control and margins are validated only for firmware above 131099, the same versions for
    // which they are written below.
    if (this.firmwareVersion > 131099)
    {
      if ((deviceConfig.getFlowControl() != 1) && 
        (deviceConfig.getFlowControl() != 0))
      {
        ret.setValue(15);
        return ret;
      }

      if ((deviceConfig.isCheckImageMargin()) && 
        ((deviceConfig.getLeftRightRatio() <= 0.0D) || 
        (deviceConfig.getLeftRightRatio() > 1.0D) || 
        (deviceConfig.getTopBottomRatio() <= 0.0D) || 
        (deviceConfig.getTopBottomRatio() > 1.0D)))
      {
        ret.setValue(15);
        return ret;
      }
    }

    // Sleep settings are checked only from the power-management firmware version onwards.
    if (this.firmwareVersion >= FW_VERSION_THAT_HAVE_PM)
    {
      if ((deviceConfig.getSleepMode() != 1) && (deviceConfig.getSleepMode() != 2) && (deviceConfig.getSleepMode() != 4))
      {
        ret.setValue(15);
        return ret;
      }

      // A timeout of 0 is allowed; negatives and 1 to 9 are rejected.
      if ((deviceConfig.getSleepTimeout() < 0) || ((deviceConfig.getSleepTimeout() > 0) && (deviceConfig.getSleepTimeout() < 10)))
      {
        ret.setValue(15);
        return ret;
      }
    }

    // Forty-six bytes is the largest layout: 20 base bytes, 10 extended, 4 power-management and 12
    // reserved; firmware at or below 131099 gets only the first 20 after the flip.
    ByteBuffer byteBuffer = ByteBuffer.allocate(46);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.put(deviceConfig.getEncryptionMode());
    byteBuffer.put(deviceConfig.isEnableDeduplication() ? (byte)1 : 0);
    byteBuffer.putFloat(deviceConfig.getDeduplicationThreshold());
    byteBuffer.putFloat(deviceConfig.getAuthenThreshold());
    byteBuffer.put(deviceConfig.isSupervisedEnrollment() ? (byte)1 : 0);
    byteBuffer.put(deviceConfig.isDataClosure() ? (byte)1 : 0);
    byteBuffer.put(deviceConfig.isEnableStream() ? (byte)1 : 0);
    byteBuffer.put(deviceConfig.getStreamScale());
    byteBuffer.put(deviceConfig.getStreamFormat());
    byteBuffer.put(deviceConfig.getCompressionQuality());
    byteBuffer.putInt(deviceConfig.getBaudrate());

    if (this.firmwareVersion > 131099)
    {
      byteBuffer.put(deviceConfig.getFlowControl());
      byteBuffer.put(deviceConfig.isCheckImageMargin() ? (byte)1 : 0);
      byteBuffer.putFloat(deviceConfig.getLeftRightRatio());
      byteBuffer.putFloat(deviceConfig.getTopBottomRatio());

      byteBuffer.put(deviceConfig.isEnableDeepsleepInterrupt() ? (byte)1 : 0);
      byteBuffer.put(deviceConfig.getSleepMode());

      // Only the low two bytes of the little-endian timeout are sent, so e.g. 300 goes out as 0x2C
      // 0x01.
      ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
      bb.putInt(deviceConfig.getSleepTimeout());
      byteBuffer.put(bb.get(0));
      byteBuffer.put(bb.get(1));

      // Skips the 12 reserved bytes, which stay zero from allocate.
      byteBuffer.position(byteBuffer.position() + 12);
    }

    // The flip sets the limit to the bytes written: 46 on firmware above 131099, 20 on older
    // firmware.
    byteBuffer.flip();

   // The payload has to be copied out here, because the putInt below writes at position 0 and
   // overwrites the first four bytes of this same backing array.
   System.arraycopy(byteBuffer.array(), 0, this.commandData.data, 0, byteBuffer.limit());
   this.commandData.length = byteBuffer.limit();
    // The command block carries only the length of the config payload
    byteBuffer.putInt(byteBuffer.limit()); 
    // The second flip leaves a limit of 4, so only the length int becomes the command block.
    byteBuffer.flip();
    firmwareProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.limit());
    // Input direction: a 4-byte command block, the payload from commandData, and no status bytes
    // expected.
    ret = firmwareProtocol.executeWithInput((short)4289, 4, 0, this.commandData, phDevice.getHandle());
    if (ret.getValue() != 0)
    {
      return ret;
    }
    UsbLog.writeToFile("<--setDeviceConfig", 4);
    return ret;
  }

  /**
   * Lists attached devices through the controller and records their count for openDevice, then
   * closes every device and forgets all registered handles, so any HIRICAMM handed out earlier
   * stops being found and later calls with it return 14. Returns 2 when nothing is found and 4351,
   * with the list cleared, when the driver scan fails.
   */
  public synchronized IddkResult scanDevices(ArrayList<String> scannedDevices)
  {
    IddkResult ret = new IddkResult(0);

    // Reset first so a failed or rejected scan makes the next openDevice scan again.
    this.deviceCount = 0;

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (scannedDevices == null)
    {
      ret.setValue(15);
      return ret;
    }

    if (config.getCommStd().getValue() == 2)
    {
      ret.setValue(20);
      return ret;
    }

    int iRet = usbController.scanDevice(scannedDevices);

    if (iRet == 0)
    {
      this.deviceCount = scannedDevices.size();
      if (scannedDevices.size() == 0) ret.setValue(2);
    }
    else
    {
      ret.setValue(4351);
      scannedDevices.clear();
    }

    usbController.closeDevices();
    this.deviceNames.clear();
    this.deviceHandles.clear();
    return ret;
  }

  /**
   * Opens a device by name, registers its name and handle in the parallel lists and writes the
   * handle into phDevice, then reads the firmware version and sets the binocular flag. While
   * deviceCount is still 0 it scans first, and because scanDevices closes all devices, any device
   * opened before that scan loses its handle.
   */
  public synchronized IddkResult openDevice(String deviceFile, HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if ((deviceFile == null) || (deviceFile.isEmpty()) || (phDevice == null))
    {
      ret.setValue(15);
      return ret;
    }

    // Only communication standard 1 is handled; any other value ends at result 3.
    if (config.getCommStd().getValue() == 1)
    {
      ArrayList<String> scannedDevices = new ArrayList<String>();

      if (this.deviceCount == 0)
      {
        ret = scanDevices(scannedDevices);
        if (ret.getValue() != 0)
        {
          return ret;
        }
        if (scannedDevices.size() == 0)
        {
          ret.setValue(2);
          return ret;
        }
      }

      for (int i = 0; i < this.deviceNames.size(); i++)
      {
        // A name already open returns 5 with its existing handle instead of opening it twice.
        if (this.deviceNames.get(i).equals(deviceFile))
        {
          ret.setValue(5);
          phDevice.setHandle(((Integer)this.deviceHandles.get(i)).intValue());
          return ret;
        }
      }

      // At most two devices may be open at once; a third returns 7.
      if (this.deviceNames.size() >= 2)
      {
        ret.setValue(7);
        return ret;
      }

      int iRet = usbController.openDevice(deviceFile);
      if (iRet == 0)
      {
        // A descriptor of -1 ends with result 3 and the device is not recorded in the lists.
        int devHandle = usbController.getDeviceDescriptor(deviceFile);
        if (devHandle == -1)
        {
          ret.setValue(3);
          return ret;
        }

        this.deviceNames.add(deviceFile);
        this.deviceHandles.add(Integer.valueOf(devHandle));

        phDevice.setHandle(devHandle);
      }
      else
      {
        // Driver code -7 maps to 6, -8 to 2, and any other failure to 3.
        if (-7 == iRet) {
          ret.setValue(6);
        } else {
          if (-8 == iRet)
          {
            ret.setValue(2);
          }
          else {
            ret.setValue(3);
          }

        }

      }

    }
    else
    {
      ret.setValue(3);
    }

    if (ret.getValue() == 0)
    {
      IddkInteger verCode = new IddkInteger();
      IddkInteger hwRev = new IddkInteger();

      // Reset first so a failed version read leaves 0 rather than a value from an earlier device.
      this.firmwareVersion = 0;
      ret = getDeviceVersion(phDevice, verCode, hwRev);
      if (ret.getValue() == 0)
      {
        // A non-zero revision takes precedence over the version word as firmwareVersion.
        if (hwRev.getValue() == 0)
          this.firmwareVersion = verCode.getValue();
        else this.firmwareVersion = hwRev.getValue();

        // The protocol is told the revision value itself, not the chosen firmwareVersion.
        firmwareProtocol.setFirmwareVersion(hwRev.getValue());

        verCode.setValue(this.firmwareVersion);
        // The upper 16 bits are the major part checked below. Example: 262146, hex 0x00040002,
        // gives 4 and is accepted, while 0x00050000 gives 5 and returns 18.
        int mainVerCode = (verCode.getValue() & 0xFFFF0000) >> 16;
        int majorBits = this.firmwareVersion & 0xFFFF0000;

        // When the upper 16 bits are all zero no major check is made and the open succeeds.
        if (majorBits > 0)
        {
          ret.setValue(18);
          for (int i = 0; i < this.supportedMajorVersions.length; i++)
          {
            if (mainVerCode == this.supportedMajorVersions[i])
            {
              ret.setValue(0);
              break;
            }
          }
        }
      }
    }

    if (ret.getValue() == 0)
    {
      updateBinocularFlag(phDevice);
    }

    return ret;
  }

  /**
   * Shuts the device down before releasing it: the camera is deinitialized if ready and LED 4 is
   * switched off, both under an Rx timeout of 1 that is set to 0 afterwards. Their results are
   * ignored, so closing goes on even if the device does not answer. The handle is then closed in
   * the controller and removed from both lists.
   */
  public synchronized IddkResult closeDevice(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    int iIndex = findDeviceIndex(phDevice);
    if (iIndex < 0)
    {
      ret.setValue(14);
      return ret;
    }
    firmwareProtocol.setRxTimeout((byte)1);

    if (this.captureState.cameraReady)
    {
      deinitCamera(phDevice);
    }
    // Result ignored so that closing continues when the LED command fails.
    controlLed(phDevice, new IddkLedId(4), false, 1000);
    firmwareProtocol.setRxTimeout((byte)0);

    usbController.closeDevice(phDevice.getHandle());

    // Removing by the same index keeps deviceNames and deviceHandles aligned.
    this.deviceHandles.remove(iIndex);
    this.deviceNames.remove(iIndex);
    return ret;
  }

  /**
   * Fills product id, name and property flag from the controller's product tables, returning 23
   * when the product has no property flag, then reads command 4101 into commandData and walks its
   * little-endian, length-prefixed fields. bufctr and later tmpctr track the position so each skip
   * can be checked against commandData.length, returning 10 when it would run past the reply. Only
   * the serial number, device type id, kernel version, kernel revision and feature flags are kept.
   */
  public synchronized IddkResult getDeviceInfo(HIRICAMM phDevice, IddkDeviceInfo deviceInfo)
  {
    UsbLog.writeToFile("-->getDeviceInfo", 4);
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (deviceInfo == null)
    {
      ret.setValue(15);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    int productId = usbController.getDeviceProductId(phDevice.getHandle());

    deviceInfo.setProductId(productId);
    deviceInfo.setProductName(UsbProductId.nameOfDevice(productId));
    deviceInfo.setPropertyFlag(UsbProductId.getPropFlag(deviceInfo.getProductId().getValue()));

    if (deviceInfo.getPropertyFlag() == -1)
    {
      ret.setValue(23);
      return ret;
    }

    ret = firmwareProtocol.executeWithOutput((short)4101, 0, 4, this.commandData, phDevice.getHandle());

    if (ret.getValue() != 0)
    {
      return ret;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(this.commandData.data);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    // bufctr mirrors the buffer position so every skip can be bounded by the reply length.
    int bufctr = 0;
    int length = byteBuffer.getInt();

    // The first field is a length-prefixed block that is skipped whole, 4 plus its length bytes.
    bufctr += 4;
    bufctr += length;
    if (bufctr > this.commandData.length)
    {
      ret.setValue(10);
      return ret;
    }
    byteBuffer.position(bufctr);
    // At most 17 bytes are copied and the last one is forced to zero, so at most 16 serial
    // characters are kept.
    byte[] serialNumber = new byte[17];
    length = byteBuffer.getInt();
    bufctr += 4;

    if (bufctr + length > this.commandData.length)
    {
      ret.setValue(10);
      return ret;
    }

    // A longer serial field is cut to 17 bytes, and tmpctr below skips the rest: a 20-byte field,
    // for example, leaves 3 bytes to skip.
    int maxLength = length > 17 ? 17 : length;
    for (int i = 0; i < maxLength; i++) { serialNumber[i] = byteBuffer.get();
      bufctr++; }
    serialNumber[16] = 0;
    try
    {
      deviceInfo.setSerialNumber(new String(serialNumber, "UTF-8"));
    }
    catch (UnsupportedEncodingException e) {
      // tmpctr points just past the whole serial field, however much of it was copied.
      deviceInfo.setSerialNumber("-"); } int tmpctr = bufctr + length - maxLength;
    byteBuffer.position(tmpctr);
    // A 2-byte device type id follows the serial field.
    short deviceTypeId = byteBuffer.getShort();
    bufctr = tmpctr + 2;
    if (bufctr > this.commandData.length)
    {
      ret.setValue(10);
      return ret;
    }
    deviceInfo.setDeviceTypeID(deviceTypeId);
    // The two 4-byte values after the type id are not used.
    byteBuffer.getInt();
    byteBuffer.getInt();
    bufctr += 8;
    if (bufctr > this.commandData.length)
    {
      ret.setValue(10);
      return ret;
    }

    // tmpctr takes over from bufctr for the remaining blocks, each skipped as a 4-byte length plus
    // that many bytes, followed by two unused ints.
    tmpctr = bufctr;
    tmpctr += 4;
    length = byteBuffer.getInt();
    tmpctr += length;
    if (tmpctr > this.commandData.length)
    {
      ret.setValue(10);
      return ret;
    }
    byteBuffer.position(tmpctr);
    byteBuffer.getInt();
    byteBuffer.getInt();
    tmpctr += 8;
    tmpctr += 4;
    length = byteBuffer.getInt();
    tmpctr += length;
    if (tmpctr > this.commandData.length)
    {
      ret.setValue(10);
      return ret;
    }

    byteBuffer.position(tmpctr);
    byteBuffer.getInt();
    byteBuffer.getInt();
    tmpctr += 8;
    if (tmpctr > this.commandData.length)
    {
      ret.setValue(10);
      return ret;
    }
    deviceInfo.setKernelVersion(byteBuffer.getInt());
    deviceInfo.setKernelRevision(byteBuffer.getInt());
    deviceInfo.setDeviceFeatures(byteBuffer.getInt());

    // The final check covers the three ints just read, 12 bytes past tmpctr.
    if (tmpctr + 4 + 4 + 4 > this.commandData.length)
    {
      ret.setValue(10);
      return ret;
    }
    UsbLog.writeToFile("<--getDeviceInfo", 4);
    return ret;
  }

  /**
   * Prepares the camera with command 8195, whose 8-byte status holds the frame width and height,
   * and sizes every per-frame buffer from them. A camera already ready is deinitialized first,
   * stopping here only when that returns 8. Example at 640x480: imageBuffer 614410 bytes, each
   * imageBuffers slot 616448, each images slot 307200 and encryptedBuffer 614400. cameraReady is
   * set only after all allocations succeed; any allocation failure returns 12.
   */
  public synchronized IddkResult initCamera(HIRICAMM phDevice, IddkInteger width, IddkInteger height)
  {
    UsbLog.writeToFile("-->initCamera", 4);
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    int iIndex = findDeviceIndex(phDevice);
    if (iIndex < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (this.captureState.cameraReady)
    {
      ret = deinitCamera(phDevice);
      if (ret.getValue() == 8)
      {
        return ret;
      }
    }

    ret = firmwareProtocol.executeSimple((short)8195, 0, 8, phDevice.getHandle());

    if (ret.getValue() != 0)
    {
      return ret;
    }

    byte[] statusData = new byte[8];
    firmwareProtocol.getStatusBlkData(statusData, 8);

    ByteBuffer byteBuffer = ByteBuffer.wrap(statusData);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    this.captureState.width = byteBuffer.getInt();
    this.captureState.height = byteBuffer.getInt();

    // Width and height outputs are optional; the sizes are always kept in captureState.
    if (width != null) {
      width.setValue(this.captureState.width);
    }
    if (height != null) {
      height.setValue(this.captureState.height);
    }

    if (!this.imageBuffer.safeAlloc(this.captureState.width * this.captureState.height * 2 + 10))
    {
      ret.setValue(12);
      return ret;
    }

    for (int i = 0; i < 2; i++)
    {
      if (!this.imageBuffers[i].safeAlloc((this.captureState.width * this.captureState.height + 1024) * 2))
      {
        ret.setValue(12);
        return ret;
      }

      this.images[i].setImageData(new byte[this.captureState.width * this.captureState.height]);

    }

    if (!this.encryptedBuffer.safeAlloc(this.captureState.width * 
      this.captureState.height * 2))
    {
      ret.setValue(12);
      return ret;
    }

    this.captureState.cameraReady = true;
    UsbLog.writeToFile("<--initCamera", 4);
    return ret;
  }

  /**
   * Stops a running capture, clears cameraReady and sends command 8199, returning that command's
   * result; returns 12289 if initCamera has not succeeded. cameraReady is cleared before the
   * firmware command, so the flag is off even if that command fails.
   */
  public synchronized IddkResult deinitCamera(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (!isCameraInitialized())
    {
      ret.setValue(12289);
      return ret;
    }

    // A running capture is stopped first, and capturing is cleared even if the stop command fails.
    if (this.captureState.capturing)
    {
      stopCapture(phDevice);
      this.captureState.capturing = false;
    }
    this.captureState.cameraReady = false;

    // The firmware result is returned as it is, after both flags have been cleared.
    return firmwareProtocol.executeSimple((short)8199, 0, 0, phDevice.getHandle());
  }

  /**
   * Runs on the capture thread: while the thread runs and no end is reached it reads frames while
   * captureActive is set, otherwise only the status, and calls the callback with new images, or
   * with a status only when it differs from the last one reported. The loop ends on any error,
   * which reaches the callback as its IddkResult, or when the status becomes 3 or 5; a status of 2
   * or less at the end is forced to 5 and reported once.
   */
  private void captureLoop(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult();
    ArrayList<IddkImage> iddkImages = new ArrayList<IddkImage>();
    IddkInteger numOfImages = new IddkInteger();
    IddkCaptureStatus lastStatus = new IddkCaptureStatus(0);
    IddkCaptureStatus tmpStatus = null;
    boolean bContinue = true;
    while ((this.captureThread.isThreadRunning()) && (bContinue))
    {
      if (this.captureState.captureActive)
      {
        // Writes the status byte straight into captureState.status, which the comparisons below
        // use.
        ret = readCaptureImages(phDevice, iddkImages, numOfImages, this.captureState.status);
        tmpStatus = null;
        if (ret.getValue() == 0)
        {
          // The status is passed only when it changed; otherwise tmpStatus stays null and the
          // callback receives the images alone.
          if (lastStatus.getValue() != this.captureState.status.getValue())
          {
            lastStatus.setValue(this.captureState.status.getValue());
            tmpStatus = new IddkCaptureStatus();
            tmpStatus.setValue(this.captureState.status.getValue());
          }

          if (this.captureState.callback != null)
          {
            this.captureState.callback.invoke(iddkImages, numOfImages, tmpStatus, null);
          }
        }
        else if (ret.getValue() == 12293)
        {
          // Capture not started yet: only the status is read this round.
          ret = readCaptureStatus(phDevice, this.captureState.status);
        }
        else if (ret.getValue() == 4105)
        {
          // Result 4105 stops frame reading for the rest of the loop; later rounds only read the
          // status.
          this.captureState.captureActive = false;
          ret = readCaptureStatus(phDevice, this.captureState.status);
        }
      }
      else
      {
        ret = readCaptureStatus(phDevice, this.captureState.status);
      }
      // Any remaining error is reported once with no images and ends the loop.
      if (ret.getValue() != 0)
      {
        if (this.captureState.callback != null)
        {
          numOfImages.setValue(0);
          this.captureState.callback.invoke(null, numOfImages, null, ret);
        }
        bContinue = false;
      }
      else
      {
        // On success a status change is reported here only if it still differs from lastStatus,
        // which the frame branch may already have updated, so each change reaches the callback
        // once.
        tmpStatus = null;

        if (lastStatus.getValue() != this.captureState.status.getValue())
        {
          lastStatus.setValue(this.captureState.status.getValue());
          tmpStatus = new IddkCaptureStatus();
          tmpStatus.setValue(this.captureState.status.getValue());
        }
        if ((this.captureState.callback != null) && (tmpStatus != null))
        {
          numOfImages.setValue(0);
          this.captureState.callback.invoke(null, numOfImages, 
            tmpStatus, null);
        }
      }

      // The 30 ms pause applies only while frames are read; status-only rounds run back to back.
      if (this.captureState.captureActive)
      {
        try {
          Thread.sleep(30L);
        } catch (InterruptedException e) {
          e.printStackTrace();
          UsbLog.writeToFile("Sleep failed in capture proc !", 4);
        }
      }

      // Status 3 or 5 ends the loop after a successful round.
      if ((ret.getValue() == 0) && 
        ((this.captureState.status.getValue() == 3) || (this.captureState.status.getValue() == 5)))
        bContinue = false;
    }

    // Makes sure the callback sees a final status of 5 when the loop ended with the status at 2 or
    // below, e.g. after an error or a stopped thread.
    if (this.captureState.status.getValue() <= 2)
    {
      this.captureState.status.setValue(5);
      tmpStatus = null;

      if (lastStatus.getValue() != this.captureState.status.getValue())
      {
        lastStatus.setValue(this.captureState.status.getValue());
        tmpStatus = new IddkCaptureStatus();
        tmpStatus.setValue(this.captureState.status.getValue());
      }
      if ((this.captureState.callback != null) && (tmpStatus != null))
      {
        numOfImages.setValue(0);
        this.captureState.callback.invoke(null, numOfImages, 
          tmpStatus, null);
      }
    }
  }

  /**
   * Reports the flag cached at open time as 1 or 0; it asks the device nothing and is not
   * synchronized.
   */
  public IddkResult Iddk_IsBinocular(HIRICAMM phDevice, IddkInteger binocularFlag)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (binocularFlag == null)
    {
      ret.setValue(15);
      return ret;
    }

    binocularFlag.setValue(this.binocular ? 1 : 0);
    return ret;
  }

  /**
   * Sets binocular from bit 0x10000 of the product property flags. When reset-on-open is
   * configured it also sends the command codes used by stopCapture (8202), clearCapture with
   * subtype 0 (8203) and logout (-28667), ignoring their results.
   */
  private IddkResult updateBinocularFlag(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult();

    int prodId = usbController.getDeviceProductId(phDevice.getHandle());
    int flag = UsbProductId.getPropFlag(prodId);
    this.binocular = ((flag & 0x10000) == 65536);

    if (resetOnOpenDevice)
    {
      firmwareProtocol.executeSimple((short)8202, 
        0, 0, phDevice.getHandle());

      ByteBuffer byteBuffer = ByteBuffer.allocate(1);
      byteBuffer.put((byte)0);
      byteBuffer.flip();
      firmwareProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.limit());

      firmwareProtocol.executeSimple((short)8203, 1, 
        0, phDevice.getHandle());
      firmwareProtocol.executeSimple((short)-28667, 0, 
        0, phDevice.getHandle());
    }
    return ret;
  }

  /**
   * Stops any capture thread and running capture, validates the arguments, then sends command 8201
   * with a 7-byte block: capture mode, timeout as a 16-bit int, quality mode, operation mode,
   * shared-auth flag and eye subtype. captureState records the same values. With a callback it
   * starts captureThread, returning 19 and stopping the capture if the thread will not start;
   * without one the caller polls getStreamImage.
   */
  public synchronized IddkResult startCapture(HIRICAMM phDevice, IddkCaptureMode captureMode, int timeout, IddkQualityMode qualityMode, IddkCaptureOperationMode oMode, IddkEyeSubType eyeSubType, boolean bEnableSharedAuth, IddkCaptureProc callback)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (!isCameraInitialized())
    {
      ret.setValue(12289);
      return ret;
    }

    if ((captureMode == null) || (qualityMode == null) || (oMode == null))
    {
      ret.setValue(15);
      return ret;
    }

    // The result of this stop is ignored; it is 12291 when nothing was capturing.
    if (this.captureThread != null) this.captureThread.stopThread(-1);
    stopCapture(phDevice);
    if (((oMode.getValue() != 1) && (oMode.getValue() != 2)) || 
      ((qualityMode.getValue() != 1) && (qualityMode.getValue() != 2) && (qualityMode.getValue() != 3)))
    {
      ret.setValue(15);
      return ret;
    }

    // The timeout must be 1 to 600, which also keeps it within the short written below.
    if ((timeout <= 0) || (timeout > 600))
    {
      ret.setValue(15);
      return ret;
    }

    if ((captureMode.getValue() != 1) && (captureMode.getValue() != 2))
    {
      ret.setValue(15);
      return ret;
    }

    // Operation mode 2 needs firmware above 131099.
    if (this.firmwareVersion <= 131099)
    {
      if (oMode.getValue() == 2)
      {
        ret.setValue(15);
        return ret;
      }
    }

    // Binocular devices accept eye subtypes 0 to 3; monocular ones only 0.
    if (this.binocular)
    {
      if ((eyeSubType.getValue() != 2) && (eyeSubType.getValue() != 1) && 
        (eyeSubType.getValue() != 0) && (eyeSubType.getValue() != 3))
      {
        ret.setValue(15);
        return ret;
      }
    }
    else if (eyeSubType.getValue() != 0)
    {
      ret.setValue(15);
      return ret;
    }

    this.captureState.callback = null;
    this.captureState.userData = null;
    ByteBuffer byteBuffer = ByteBuffer.allocate(7);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.put((byte)captureMode.getValue());
    this.captureState.captureMode = captureMode.getValue();
    // Example: a timeout of 120 is written as the bytes 0x78 0x00.
    byteBuffer.putShort((short)timeout);
    byteBuffer.put((byte)qualityMode.getValue());
    byteBuffer.put((byte)oMode.getValue());
    this.captureState.operationMode = oMode.getValue();
    byteBuffer.put(bEnableSharedAuth ? (byte)1 : 0);
    this.captureState.enableFlag = (byte)(bEnableSharedAuth ? 1 : 0);
    byteBuffer.put((byte)eyeSubType.getValue());
    this.captureState.eyeSubtype = (byte)eyeSubType.getValue();
    byteBuffer.flip();
    firmwareProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.limit());
    // captureActive makes captureLoop read frames; capturing is set only after the firmware
    // accepts the command.
    this.captureState.captureActive = true;
    this.captureState.callback = callback;

    ret = firmwareProtocol.executeSimple((short)8201, 7, 0, phDevice.getHandle());

    if (ret.getValue() != 0)
    {
      return ret;
    }
    this.captureState.capturing = true;
    if (this.captureState.callback != null)
    {
      if (this.captureThread == null) this.captureThread = new FirmwareThread();
      // The thread gets this instance as owner so captureCallback can call captureLoop on it with
      // phDevice.
      if (!this.captureThread.startThread(this.captureCallback, this, phDevice))
      {
        ret.setValue(19);
        stopCapture(phDevice);
      }
    }

    return ret;
  }

  /**
   * Sends command 8208 and then stops and drops the capture thread whatever the command returned;
   * the capturing flag is left as it was.
   */
  public synchronized IddkResult operateCapture(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (!isCameraInitialized())
    {
      ret.setValue(12289);
      return ret;
    }

    ret = firmwareProtocol.executeSimple((short)8208, 0, 0, phDevice.getHandle());

    if (this.captureThread != null) this.captureThread.stopThread(-1);
    this.captureThread = null;
    return ret;
  }

  /**
   * Clears capturing and sends command 8202 only when a capture is running, otherwise returns
   * 12291; in both cases it stops and drops the capture thread. The flag is cleared before the
   * command, so it stays off even if the command fails.
   */
  public synchronized IddkResult stopCapture(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (!isCameraInitialized())
    {
      ret.setValue(12289);
      return ret;
    }

    if (this.captureState.capturing)
    {
      this.captureState.capturing = false;
      ret = firmwareProtocol.executeSimple((short)8202, 
        0, 0, phDevice.getHandle());
    }
    else {
      ret.setValue(12291);
    }
    if (this.captureThread != null) this.captureThread.stopThread(-1);
    this.captureThread = null;
    return ret;
  }

  /**
   * Sends command 8203 with the eye subtype as a single byte; monocular devices accept only
   * subtype 0.
   */
  public synchronized IddkResult clearCapture(HIRICAMM phDevice, IddkEyeSubType eyeSubType)
  {
    IddkResult retValue = new IddkResult(0);

    if (usbController == null)
    {
      retValue.setValue(1);
      return retValue;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      retValue.setValue(14);
      return retValue;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      retValue.setValue(4);
      return retValue;
    }

    if (eyeSubType == null)
    {
      retValue.setValue(15);
      return retValue;
    }

    if ((!this.binocular) && (eyeSubType.getValue() != 0))
    {
      retValue.setValue(15);
      return retValue;
    }

    ByteBuffer byteBuffer = ByteBuffer.allocate(1);
    byteBuffer.put((byte)eyeSubType.getValue());
    byteBuffer.flip();
    firmwareProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.limit());

    retValue = firmwareProtocol.executeSimple((short)8203, 1, 
      0, phDevice.getHandle());

    return retValue;
  }

  /**
   * Reads the status directly through readCaptureStatus, for callers that poll instead of using a
   * callback.
   */
  public synchronized IddkResult getCaptureStatus(HIRICAMM phDevice, IddkCaptureStatus capturingStatus)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    return readCaptureStatus(phDevice, capturingStatus);
  }

  /**
   * Polling counterpart to the capture callback; the images in the list are the shared per-slot
   * objects that the next read overwrites.
   */
  public synchronized IddkResult getStreamImage(HIRICAMM phDevice, ArrayList<IddkImage> iddkImages, IddkInteger numOfImages, IddkCaptureStatus captureStatus)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    return readCaptureImages(phDevice, iddkImages, numOfImages, captureStatus);
  }

  /**
   * Reads one result item at offset in data and moves offset past it. With bCallFwCmd it first
   * fetches the reply: command 8205 sending commandData for encrypted buffers, else command 8204.
   * Results 0, 12295 and 12296 all carry data. An encrypted item is a length-prefixed block
   * followed by a length-prefixed payload and is copied whole; an image item is a 10-byte header
   * of kind, format and two ints followed by its bytes.
   */
  private IddkResult executeResultCommand(boolean bCallFwCmd, int nCmdSize, boolean bIsResultBuffer, UsbDataObject data, IddkInteger offset, IddkImage iddkImage, IddkDataBuffer dataBuffer, HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (bCallFwCmd)
    {
      if (bIsResultBuffer)
        ret = firmwareProtocol.executeWithInputOutput((short)8205, 
          nCmdSize, 4, this.commandData, data, 
          phDevice.getHandle());
      else {
        ret = firmwareProtocol.executeWithOutput((short)8204, nCmdSize, 
          4, data, phDevice.getHandle());
      }

    }

    if (bIsResultBuffer)
    {
      int bufSize = 0;

      if ((ret.getValue() == 0) || (ret.getValue() == 12296) || (ret.getValue() == 12295))
      {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The four length bytes are copied one by one because the item may start at any offset.
        byteBuffer.put(data.data[offset.getValue()]);
        byteBuffer.put(data.data[(offset.getValue() + 1)]);
        byteBuffer.put(data.data[(offset.getValue() + 2)]);
        byteBuffer.put(data.data[(offset.getValue() + 3)]);
        byteBuffer.flip();

        // i is the offset of the second length field. Example: a first length of 16 gives i = 20
        // and bufSize 24, and a second length of 1000 makes 1024 bytes copied.
        int i = byteBuffer.getInt() + 4;
        ByteBuffer byteBuffer2 = ByteBuffer.allocate(4);
        byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer2.put(data.data[(offset.getValue() + i)]);
        byteBuffer2.put(data.data[(offset.getValue() + i + 1)]);
        byteBuffer2.put(data.data[(offset.getValue() + i + 2)]);
        byteBuffer2.put(data.data[(offset.getValue() + i + 3)]);
        byteBuffer2.flip();
        bufSize = i + 4;

        int dataSize = byteBuffer2.getInt();
        bufSize += dataSize;

        byte[] d = new byte[bufSize];
        System.arraycopy(data.data, offset.getValue(), d, 0, bufSize);
        dataBuffer.setData(d);
      }
      else
      {
        dataBuffer.setData(null);
      }
      // offset advances by the copied size, which is 0 when the command failed.
      offset.setValue(offset.getValue() + bufSize);
    }
    else
    {
      if ((ret.getValue() == 0) || (ret.getValue() == 12296) || (ret.getValue() == 12295))
      {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data.data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Advances the position byte by byte to the start of the item.
        for (int i = 0; i < offset.getValue(); i++) byteBuffer.get();

        iddkImage.setImageKind(byteBuffer.get());
        int imgFormat = byteBuffer.get();
        // The format byte is signed in Java, so 256 is added to negatives, e.g. -126 becomes 130.
        iddkImage.setImageFormat(imgFormat < 0 ? imgFormat + 256 : imgFormat);
        int imageSize = 0;

        // Format 2 carries width and height and its size is their product; other formats carry a
        // byte size and an unused int instead and report width and height 0.
        if (iddkImage.getImageFormat().getValue() == 2)
        {
          iddkImage.setImageWidth(byteBuffer.getInt());
          iddkImage.setImageHeight(byteBuffer.getInt());
          imageSize = iddkImage.getImageWidth() * iddkImage.getImageHeight();
        }
        else
        {
          iddkImage.setImageWidth(0);
          iddkImage.setImageHeight(0);

          imageSize = byteBuffer.getInt();
          byteBuffer.getInt();
        }

        // Computed as long so a large width times height cannot wrap; the image must lie inside
        // data after the 10-byte header.
        long imageLength = (iddkImage.getImageFormat().getValue() == 2) ? (long)iddkImage.getImageWidth() * iddkImage.getImageHeight() : imageSize;
        if ((iddkImage.getImageWidth() < 0) || (iddkImage.getImageHeight() < 0) || (imageLength < 0) || 
          ((long)offset.getValue() + 10 + imageLength > data.data.length))
        {
          iddkImage.setImageData(null);
          iddkImage.setImageWidth(0);
          iddkImage.setImageHeight(0);
          ret.setValue(10);
          return ret;
        }

        byte[] d = new byte[imageSize];

        System.arraycopy(data.data, offset.getValue() + 10, d, 0, imageSize);
        iddkImage.setImageData(d);
        // Moves offset to the next item, where the second call starts for binocular devices.
        offset.setValue(offset.getValue() + 10 + imageSize);
      }
      else
      {
        iddkImage.setImageData(null);
        iddkImage.setImageWidth(0);
        iddkImage.setImageHeight(0);
      }
    }
    return ret;
  }

  /**
   * Shared body of the plain and encrypted result-image calls. It validates kind, format and
   * compression, builds the command block from FWResultImageInput, runs one firmware read into
   * imageBuffers[0] and parses the first item; on a binocular device the second item is parsed
   * from the same reply without another firmware call. Results land in the reusable resultImages
   * or dataBuffers slots, cleared first, which are then put into the caller's list.
   */
  protected IddkResult internalGetResultImage(HIRICAMM phDevice, IddkImageKind imageKind, IddkImageFormat imageFormat, byte compressOption, byte compQuality, ArrayList<IddkImage> images, boolean usingEncrypt, IddkDataBuffer encryptedData, ArrayList<IddkDataBuffer> encryptedImages, IddkInteger numOfImages)
  {
    IddkResult ret = new IddkResult(0);
    IddkInteger ofs = new IddkInteger();

    if ((imageKind == null) || (imageFormat == null))
    {
      ret.setValue(15);
      return ret;
    }

    // Accepted kinds are 1, 2, 3 and 7; accepted formats are 2, 10, 130 and 138.
    if (((imageKind.getValue() != 1) && (imageKind.getValue() != 2) && (imageKind.getValue() != 3) && (imageKind.getValue() != 7)) || 
      ((imageFormat.getValue() != 2) && (imageFormat.getValue() != 10) && (imageFormat.getValue() != 130) && (imageFormat.getValue() != 138)))
    {
      ret.setValue(15);
      return ret;
    }

    if (usingEncrypt)
    {
      if ((encryptedImages == null) || (numOfImages == null))
      {
        ret.setValue(15);
        return ret;
      }
    }
    else if ((images == null) || (numOfImages == null))
    {
      ret.setValue(15);
      return ret;
    }

    // Firmware at or below 131099 accepts only compression option 2; newer firmware allows options
    // 1, 2 or 3 for formats 10 and 138.
    if (this.firmwareVersion <= 131099)
    {
      if (compressOption != 2)
      {
        ret.setValue(15);
        return ret;
      }
    }
    else
    {
      if (((imageFormat.getValue() == 10) || (imageFormat.getValue() == 138)) && 
        (compressOption != 2) && (compressOption != 1) && (compressOption != 3))
      {
        ret.setValue(15);
        return ret;
      }

    }

    // Options 1 and 2 need a quality of 1 to 100; option 3 needs a value of at least 1536.
    if ((imageFormat.getValue() == 10) || (imageFormat.getValue() == 138))
    {
      if (((compressOption == 2) || (compressOption == 1)) && 
        ((compQuality < 1) || (compQuality > 100)))
      {
        ret.setValue(15);
        return ret;
      }

      if ((compressOption == 3) && (compQuality < 1536.0D))
      {
        ret.setValue(15);
        return ret;
      }
    }

    this.commandData.length = 0;

    // The key, 1 to 64 bytes, is staged in commandData, which executeResultCommand sends with
    // command 8205.
    if ((usingEncrypt) && (encryptedData != null))
    {
      if ((encryptedData.getData() == null) || (encryptedData.getData().length <= 0) || (encryptedData.getData().length > 64))
      {
        ret.setValue(15);
        return ret;
      }

      System.arraycopy(encryptedData.getData(), 0, this.commandData.data, 0, encryptedData.getData().length);
      this.commandData.length = encryptedData.getData().length;
    }

    FirmwareData.FWResultImageInput inputData = new FirmwareData.FWResultImageInput();
    inputData.setImageKind(imageKind.byteValue());
    inputData.setImageFormat(imageFormat.byteValue());
    if (this.firmwareVersion <= 131099)
    {
      inputData.setCompressValue(compQuality);
    }
    else
    {
      inputData.setCompressOption(compressOption);
      inputData.setCompressValue(compQuality);
    }
    inputData.setWhichEye((byte)0);

    // cmdLen is where the input fields end in the command block; the key length int follows there
    // when encrypting.
    int cmdLen = inputData.toByteArray(firmwareProtocol.getCommandBlkData(), this.binocular);
    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.position(cmdLen);

    if ((usingEncrypt) && (this.commandData != null))
    {
      byteBuffer.putInt(this.commandData.length);
    }

    // Both slots are reset so a slot that gets no data from this reply is returned empty.
    for (int i = 0; i < 2; i++)
    {
      this.resultImages[i].setImageData(null);
      this.resultImages[i].setImageWidth(0);
      this.resultImages[i].setImageHeight(0);

      this.dataBuffers[i].setData(null);
    }
    numOfImages.setValue(this.binocular ? 2 : 1);

    if (usingEncrypt)
    {
      // The first call fetches the reply; byteBuffer.position() is the command length, including
      // the key length int when encrypting.
      ret = executeResultCommand(true, byteBuffer.position(), usingEncrypt, this.imageBuffers[0], ofs, null, this.dataBuffers[0], phDevice);
    }
    else
    {
      ret = executeResultCommand(true, byteBuffer.position(), usingEncrypt, this.imageBuffers[0], ofs, this.resultImages[0], null, phDevice);
    }

    // 12295 and 12296 are kept as usable results; every other non-zero code returns at once.
    if ((ret.getValue() != 0) && (ret.getValue() != 12296) && (ret.getValue() != 12295))
    {
      return ret;
    }

    // On binocular devices 12296 keeps only the first item; 12295 moves the single item to slot 1
    // and empties slot 0; otherwise the second item is parsed from the same reply into slot 1.
    if ((this.binocular) && (ret.getValue() != 12296))
    {
      if (ret.getValue() == 12295)
      {
        if (usingEncrypt)
        {
          this.dataBuffers[1].setData(this.dataBuffers[0].getData());
          this.dataBuffers[0].setData(null);
        }
        else
        {
          this.resultImages[1].setImageData(this.resultImages[0].getImageData());
          this.resultImages[1].setImageFormat(this.resultImages[0].getImageFormat());
          this.resultImages[1].setImageKind(this.resultImages[0].getImageKind());
          this.resultImages[1].setImageWidth(this.resultImages[0].getImageWidth());
          this.resultImages[1].setImageHeight(this.resultImages[0].getImageHeight());

          this.resultImages[0].setImageData(null);
          this.resultImages[0].setImageWidth(0);
          this.resultImages[0].setImageHeight(0);
        }

      }
      else if (usingEncrypt)
      {
        ret = executeResultCommand(false, byteBuffer.position(), usingEncrypt, this.imageBuffers[0], ofs, null, this.dataBuffers[1], phDevice);
      }
      else
      {
        ret = executeResultCommand(false, byteBuffer.position(), usingEncrypt, this.imageBuffers[0], ofs, this.resultImages[1], null, phDevice);
      }
    }

    if ((ret.getValue() == 0) || 
      (ret.getValue() == 12296) || (ret.getValue() == 12295))
    {
      if (usingEncrypt)
      {
        encryptedImages.clear();

        if (this.binocular)
        {
          encryptedImages.add(this.dataBuffers[0]);
          encryptedImages.add(this.dataBuffers[1]);
        }
        else
        {
          encryptedImages.add(this.dataBuffers[0]);
        }
      }
      else
      {
        images.clear();

        if (this.binocular)
        {
          images.add(this.resultImages[0]);
          images.add(this.resultImages[1]);
        }
        else
        {
          images.add(this.resultImages[0]);
        }
      }
    }
    return ret;
  }

  /**
   * Unencrypted result images with compression option 2 fixed.
   */
  public synchronized IddkResult getResultImage(HIRICAMM phDevice, IddkImageKind imageKind, IddkImageFormat imageFormat, byte compQuality, ArrayList<IddkImage> images, IddkInteger numOfImages)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    return internalGetResultImage(phDevice, imageKind, imageFormat, (byte)2, compQuality, images, false, null, null, numOfImages);
  }

  /**
   * Sends command 8209 expecting two status bytes per eye, total score then usable area, into the
   * reusable irisQualities slots, which are zeroed first. Result 12295 places the first pair in
   * slot 1, results 0 and 12296 in slot 0, and only on 0 does a binocular device read a second
   * pair into slot 1. A binocular device returns both slots for 0, 12295 and 12296; a monocular
   * one returns its slot only for 0.
   */
  public synchronized IddkResult getResultQuality(HIRICAMM phDevice, ArrayList<IddkIrisQuality> qualities, IddkInteger numOfQuality)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((qualities == null) || (numOfQuality == null))
    {
      ret.setValue(15);
      return ret;
    }

    qualities.clear();
    numOfQuality.setValue(this.binocular ? 2 : 1);

    this.irisQualities[0].setTotalScore((byte)0);
    this.irisQualities[0].setUsableArea((byte)0);

    this.irisQualities[1].setTotalScore((byte)0);
    this.irisQualities[1].setUsableArea((byte)0);

    ret = firmwareProtocol.executeSimple((short)8209, 1, 
      2, phDevice.getHandle());
    // The status bytes are read in pairs from the start of the status block.
    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

    if ((ret.getValue() != 0) && (ret.getValue() != 12296))
    {
      if (ret.getValue() == 12295)
      {
        this.irisQualities[1].setTotalScore(byteBuffer.get());
        this.irisQualities[1].setUsableArea(byteBuffer.get());
      }
    }
    else
    {
      this.irisQualities[0].setTotalScore(byteBuffer.get());
      this.irisQualities[0].setUsableArea(byteBuffer.get());
    }

    // The second pair is read only after a plain success on a binocular device, and needs at least
    // 4 remaining status bytes.
    if ((ret.getValue() == 0) && (this.binocular))
    {
      if (4 > firmwareProtocol.getStatusBlkRemainLength())
      {
        ret.setValue(10);
        return ret;
      }
      this.irisQualities[1].setTotalScore(byteBuffer.get());
      this.irisQualities[1].setUsableArea(byteBuffer.get());
    }

    if (this.binocular)
    {
      if ((ret.getValue() == 0) || 
        (ret.getValue() == 12296) || (ret.getValue() == 12295))
      {
        qualities.add(this.irisQualities[0]);
        qualities.add(this.irisQualities[1]);
      }
    }
    else if (ret.getValue() == 0)
    {
      qualities.add(this.irisQualities[0]);
    }

    return ret;
  }

  /**
   * Parses the header at the front of an image buffer and sets ofs to where the payload starts. A
   * first byte of -1 marks the long form: version int (at most 2), kind byte, flags, extra data,
   * kind and format shorts, size ints and a 32-byte date; otherwise that byte is the kind and the
   * short form has flags, extra data and two size ints. Example with no extra data: the long-form
   * payload starts at 56, the short-form one at 15. Returns 24577 for a newer version and 15 for a
   * bad kind, too much extra data or a payload past the end.
   */
  private IddkResult parseImageHeader(IddkDataBuffer imageData, IddkInteger ofs, ImageHeader header)
  {
    IddkResult ret = new IddkResult();

    if (imageData.getData() == null)
    {
      ret.setValue(15);
      return ret;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(imageData.getData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    header.marker = byteBuffer.get();

    // In the short form version and imageFormatCode keep their zero defaults, so the size fields
    // are read as block sizes.
    if (header.marker == -1)
    {
      header.version = byteBuffer.getInt();
      header.imageKind = byteBuffer.get();
    }
    else {
      header.imageKind = header.marker;
    }
    if (header.version > 2)
    {
      UsbLog.writeToFile("The library cannot handle this image because of version incompatibility", 4);

      ofs.setValue(byteBuffer.position() + 0);

      ret.setValue(24577);
      return ret;
    }

    if ((header.imageKind != 2) && 
      (header.imageKind != 1) && (header.imageKind != 0))
    {
      ofs.setValue(byteBuffer.position() + 0);

      ret.setValue(15);
      return ret;
    }
    header.extraFlags = byteBuffer.getShort();
    header.dataLength = byteBuffer.getInt();
    // At most 17 bytes of extra data are allowed.
    if (header.dataLength > 17)
    {
      ofs.setValue(byteBuffer.position() + 0);

      ret.setValue(15);
      return ret;
    }

    if (header.dataLength > 0)
    {
      header.extraData = new byte[header.dataLength];

      System.arraycopy(byteBuffer.array(), byteBuffer.position(), header.extraData, 0, header.dataLength);

      byteBuffer.position(byteBuffer.position() + header.dataLength);
    }
    else
    {
      header.extraData = null;
    }
    if (byteBuffer.position() > imageData.getData().length)
    {
      ofs.setValue(byteBuffer.position() + 0);

      ret.setValue(15);
      return ret;
    }
    if (header.marker == -1)
    {
      header.imageKindCode = byteBuffer.getShort();
      header.imageFormatCode = byteBuffer.getShort();
    }
    if (header.imageFormatCode == 2)
    {
      header.width = byteBuffer.getInt();
      header.height = byteBuffer.getInt();
    }
    else
    {
      header.blockSize = byteBuffer.getInt();
      header.blockSize2 = byteBuffer.getInt();
    }

    if (header.marker == -1)
    {
      header.captureDateTime = new byte[32];
      byteBuffer.get(header.captureDateTime);
    }

    // The payload is bounded by width*height for format 2 and by blockSize otherwise.
    if (((header.imageFormatCode == 2) && (byteBuffer.position() + header.width * header.height > imageData.getData().length)) || ((header.imageFormatCode != 2) && (byteBuffer.position() + header.blockSize > imageData.getData().length)))
    {
      ofs.setValue(0 + byteBuffer.position());
      ret.setValue(15);
      return ret;
    }

    ofs.setValue(0 + byteBuffer.position());

    return ret;
  }

  /**
   * Shared body of the plain and encrypted ISO image calls. It validates revision, format, kind,
   * eye subtype and compression, packs FWResultIsoImageInput into the command block, and runs
   * command 8212 plainly or 8213 with a key length and optional key. For results 0, 12295 and
   * 12296 the reply in commandData is copied into a new array in isoData; otherwise isoData is
   * cleared.
   */
  protected IddkResult internalGetResultIsoImage(HIRICAMM phDevice, IddkIsoRevision isoRevision, IddkImageFormat imageFormat, IddkImageKind imageKind, byte quality, int compQuality, IddkEyeSubType eyeSubType, byte[] captureDateTime, IddkDataBuffer isoData, boolean usingEncrypt, IddkDataBuffer encryptedData)
  {
    IddkResult ret = new IddkResult();

    if ((isoRevision == null) || (imageFormat == null) || (imageKind == null) || (isoData == null) || (eyeSubType == null))
    {
      ret.setValue(15);
      return ret;
    }

    // Revision 1 allows only kinds 1 and 2; revision 2 also allows 3, 7 and 4103 to 4106.
    if (((isoRevision.getValue() != 1) && (isoRevision.getValue() != 2)) || 
      ((imageFormat.getValue() != 2) && (imageFormat.getValue() != 10)) || 
      ((imageKind.getValue() != 1) && (imageKind.getValue() != 2) && (imageKind.getValue() != 3) && (imageKind.getValue() != 7) && 
      (imageKind.getValue() != 4103) && 
      (imageKind.getValue() != 4104) && 
      (imageKind.getValue() != 4105) && 
      (imageKind.getValue() != 4106)) || 
      ((isoRevision.getValue() == 1) && (imageKind.getValue() != 1) && 
      (imageKind.getValue() != 2)))
    {
      ret.setValue(15);
      return ret;
    }

    if (isoData == null)
    {
      ret.setValue(15);
      return ret;
    }

    // Eye subtype 3 is accepted only on binocular devices.
    if ((eyeSubType.getValue() != 2) && (eyeSubType.getValue() != 1) && 
      (eyeSubType.getValue() != 0) && 
      ((!this.binocular) || (eyeSubType.getValue() != 3)))
    {
      ret.setValue(15);
      return ret;
    }

    if (this.firmwareVersion <= 131099)
    {
      if (quality != 2)
      {
        ret.setValue(15);
        return ret;
      }
    }
    else
    {
      if (((imageFormat.getValue() == 138) || (imageFormat.getValue() == 10)) && 
        (quality != 2) && (quality != 1) && (quality != 3))
      {
        ret.setValue(15);
        return ret;
      }

    }

    if (imageFormat.getValue() == 10)
    {
      if (((quality == 2) || (quality == 1)) && 
        ((compQuality < 1) || (compQuality > 100)))
      {
        ret.setValue(15);
        return ret;
      }

      if ((quality == 3) && (compQuality < 1536.0D))
      {
        ret.setValue(15);
        return ret;
      }
    }

    FirmwareData.FWResultIsoImageInput input = new FirmwareData.FWResultIsoImageInput();
    input.setIsoRevision((byte)isoRevision.getValue());

    // Kinds 4103 to 4106 go to the device as kind 7; what separates them is the compression value
    // set by the public callers, 1536 to 5120.
    if ((imageKind.getValue() == 4103) || (imageKind.getValue() == 4104) || (imageKind.getValue() == 4105) || (imageKind.getValue() == 4106))
    {
      input.setImageKind((byte)7);
    }
    else
    {
      input.setImageKind((byte)(imageKind.getValue() & 0xFF));
    }

    input.setImageFormat((byte)imageFormat.getValue());
    if (this.firmwareVersion <= 131099)
    {
      input.setCompressValue(compQuality);
    }
    else
    {
      input.setEyeSubtypeValue((byte)eyeSubType.getValue());
      input.setCompressOption(quality);
      input.setCompressValue(compQuality);

      // Revision 1 or a missing date sends nine bytes of -1; the public callers pass a zeroed
      // 9-byte array, so revision 2 sends zeros.
      if ((isoRevision.getValue() == 1) || (captureDateTime == null))
      {
        byte[] captureDateTime2 = new byte[9];
        for (int i = 0; i < 9; i++) captureDateTime2[i] = -1;
        input.setCaptureDateTime(captureDateTime2);
      }
      else
      {
        input.setCaptureDateTime(captureDateTime);
      }
    }
    int cmdLen = 0;

    if (usingEncrypt)
    {
      cmdLen = input.toByteArray(firmwareProtocol.getCommandBlkData());
      ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.position(cmdLen);
      int dataLen = 0;

      // The key length is appended after the input fields, 0 when there is no key.
      if (encryptedData != null) dataLen = encryptedData.getData().length;
      byteBuffer.putInt(dataLen);

      if (encryptedData == null)
      {
        ret = firmwareProtocol.executeWithOutput((short)8213, 
          byteBuffer.position(), 4, this.commandData, 
          phDevice.getHandle());
      }
      else
      {
        // With a key, commandData serves both as the key sent and as the image received.
        System.arraycopy(encryptedData.getData(), 0, this.commandData.data, 0, dataLen);
        this.commandData.length = dataLen;
        ret = firmwareProtocol.executeWithInputOutput((short)8213, 
          byteBuffer.position(), 4, this.commandData, this.commandData, 
          phDevice.getHandle());
      }
    }
    else
    {
      cmdLen = input.toByteArray(firmwareProtocol.getCommandBlkData());
      ret = firmwareProtocol.executeWithOutput((short)8212, 
        cmdLen, 4, this.commandData, phDevice.getHandle());
    }

    if ((ret.getValue() != 0) && (ret.getValue() != 12296) && (ret.getValue() != 12295))
    {
      isoData.setData(null);
    }
    else
    {
      // Copied to a new array sized to the reply, so the caller's data survives later calls that
      // reuse commandData.
      byte[] d = new byte[this.commandData.length];
      System.arraycopy(this.commandData.data, 0, d, 0, d.length);
      isoData.setData(d);
    }
    return ret;
  }

  /**
   * Maps kinds 4103, 4104, 4105 and 4106 to compression option 3 with values 1536, 2560, 3584 and
   * 5120, which require format 10; any other kind uses option 2 with the caller's quality.
   * Example: kind 4104 in format 10 sends option 3 with value 2560.
   */
  public synchronized IddkResult getResultIsoImage(HIRICAMM phDevice, IddkIsoRevision isoRevision, IddkImageFormat imageFormat, IddkImageKind imageKind, byte compQuality, IddkEyeSubType eyeSubType, IddkDataBuffer isoData)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((imageKind == null) || (imageFormat == null)) {
      ret.setValue(15);
      return ret;
    }
    int compQuality2 = 0;
    int quality = 2;
    if (imageKind.getValue() == 4103)
    {
      quality = 3;
      compQuality2 = 1536;
    }
    else if (imageKind.getValue() == 4104)
    {
      quality = 3;
      compQuality2 = 2560;
    }
    else if (imageKind.getValue() == 4105)
    {
      quality = 3;
      compQuality2 = 3584;
    }
    else if (imageKind.getValue() == 4106)
    {
      quality = 3;
      compQuality2 = 5120;
    }
    else
    {
      quality = 2;
      compQuality2 = compQuality;
    }

    if ((3 == quality) && (imageFormat.getValue() != 10))
    {
      ret.setValue(15);
      return ret;
    }
    return internalGetResultIsoImage(phDevice, isoRevision, imageFormat, imageKind, (byte)quality, compQuality2, eyeSubType, new byte[9], isoData, false, null);
  }

  /**
   * Extracts the image data behind a parseImageHeader header into dest, sized by width*height for
   * format 2 and by blockSize otherwise; a negative size returns 21. It talks to no device and
   * only needs the controller to exist.
   */
  public synchronized IddkResult getImageData(IddkImage source, IddkImage dest)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if ((source == null) || (source.getImageData() == null) || (dest == null))
    {
      ret.setValue(15);
      return ret;
    }

    ImageHeader header = new ImageHeader();
    IddkDataBuffer buf = new IddkDataBuffer();
    buf.setData(source.getImageData());
    IddkInteger offset = new IddkInteger();

    ret = parseImageHeader(buf, offset, header);

    if (ret.getValue() != 0)
    {
      return ret;
    }

    dest.setImageKind(header.imageKindCode);
    dest.setImageFormat(header.imageFormatCode);

    int imageSize = header.blockSize;

    if (header.imageFormatCode == 2)
    {
      dest.setImageWidth(header.width);
      dest.setImageHeight(header.height);
      imageSize = header.width * header.height;
    }
    else
    {
      dest.setImageWidth(0);
      dest.setImageHeight(0);
    }

    if (imageSize < 0)
    {
      ret.setValue(21);
      return ret;
    }

    byte[] imgData = new byte[imageSize];
    System.arraycopy(buf.getData(), offset.getValue(), imgData, 0, imageSize);

    dest.setImageData(imgData);
    return ret;
  }

  /**
   * Reads the template with command 12293 into templateBuffer and gives the caller a copy sized to
   * the reply, also for results 12295 and 12296; other failures clear the caller's buffer.
   */
  public synchronized IddkResult getResultTemplate(HIRICAMM phDevice, IddkDataBuffer iddkDataBuffer)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (iddkDataBuffer == null)
    {
      ret.setValue(15);
      return ret;
    }
    ret = firmwareProtocol.executeWithOutput((short)12293, 0, 4, this.templateBuffer, phDevice.getHandle());

    if ((ret.getValue() != 0) && (ret.getValue() != 12296) && (ret.getValue() != 12295))
    {
      iddkDataBuffer.setData(null);
    }
    else
    {
      byte[] d = new byte[this.templateBuffer.length];
      System.arraycopy(this.templateBuffer.data, 0, d, 0, this.templateBuffer.length);
      iddkDataBuffer.setData(d);
    }
    return ret;
  }

  /**
   * Sends the caller's template as payload in commandData with command 12295, its length as the
   * command block, and decodes the 12-byte status: template version, creator version and four iris
   * count bytes.
   */
  public synchronized IddkResult getTemplateInfo(HIRICAMM phDevice, IddkDataBuffer ibtData, IddkTemplateInfo templateInfo)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((ibtData == null) || (ibtData.getData() == null) || (templateInfo == null))
    {
      ret.setValue(15);
      return ret;
    }

    // Must be strictly shorter than commandData's capacity because it is copied into it.
    if (ibtData.getData().length >= 700416)
    {
      ret.setValue(15);
      return ret;
    }

    this.commandData.length = ibtData.getData().length;
    System.arraycopy(ibtData.getData(), 0, this.commandData.data, 0, 
      this.commandData.length);

    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.putInt(ibtData.getData().length);

    ret = firmwareProtocol.executeWithInput((short)12295, 4, 12, this.commandData, phDevice.getHandle());

    if (ret.getValue() != 0)
    {
      return ret;
    }
    if (ret.getValue() == 0)
    {
      ByteBuffer byteBuffer2 = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
      byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
      templateInfo.setTemplateVersion(byteBuffer2.getInt());
      templateInfo.setCreatorVersion(byteBuffer2.getInt());
      templateInfo.setLeftIrisCount(byteBuffer2.get());
      templateInfo.setRightIrisCount(byteBuffer2.get());
      templateInfo.setUnknownIrisCount(byteBuffer2.get());
      templateInfo.setTotalIrisCount(byteBuffer2.get());
    }
    return ret;
  }

  /**
   * Shared body of the gallery calls. Firmware above 131099 gets one byte saying whether an ID
   * list is wanted, and the 16-byte status gives ID count, used slots, maximum slots and list
   * size. The list is then read raw only when IDs exist and either a list was asked for or the
   * firmware is older, and split at zero bytes. A positive readTimeout is applied for the command
   * and set back to 10 afterwards. Result 16387 takes the same path as success.
   */
  @SuppressLint({"DefaultLocale"})
  protected IddkResult internalGetGalleryInfo(HIRICAMM phDevice, short command, short readTimeout, ArrayList<String> idList, IddkInteger numOfIds, IddkInteger usedSlots, IddkInteger maxSlots)
  {
    IddkResult ret = new IddkResult(0);

    if (readTimeout > 0)
    {
      firmwareProtocol.setRxTimeout((byte)readTimeout);
    }

    if (this.firmwareVersion > 131099)
    {
      byte[] values = new byte[1];
      values[0] = ((byte)(idList == null ? 0 : 1));
      firmwareProtocol.setCommandBlkData(values, values.length);
      ret = firmwareProtocol.executeSimple(command, 1, 16, phDevice.getHandle());
    }
    else
    {
      ret = firmwareProtocol.executeSimple(command, 0, 16, phDevice.getHandle());
    }

    if (readTimeout > 0) firmwareProtocol.setRxTimeout((byte)10);

    if ((ret.getValue() != 0) && (ret.getValue() != 16387))
    {
      if (UsbLog.enableLog) UsbLog.writeToFile(String.format("internalGetGalleryInfo: executeSimple(cmd = %d) return %s", new Object[] { Short.valueOf(command), ret.toString() }), 4);
    }
    else
    {
      // The list is cleared even when the device reports no IDs.
      if (idList != null) idList.clear();

      ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

      int n_ids = byteBuffer.getInt();
      if (numOfIds != null) numOfIds.setValue(n_ids);

      int n_usedslots = byteBuffer.getInt();
      if (usedSlots != null) usedSlots.setValue(n_usedslots);

      int n_maxslots = byteBuffer.getInt();
      if (maxSlots != null) maxSlots.setValue(n_maxslots);

      int nIDsListSize = byteBuffer.getInt();

      if (UsbLog.enableLog) UsbLog.writeToFile(String.format("internalGetGalleryInfo(cmd = %d). executeSimple() success: numOfIds=%d, usedSlots=%d, maxSlots=%d, nIDsListSize=%d", new Object[] { Short.valueOf(command), Integer.valueOf(n_ids), Integer.valueOf(n_usedslots), Integer.valueOf(n_maxslots), Integer.valueOf(nIDsListSize) }), 4);

      if (n_ids == 0) {
        return ret;
      }

      if ((this.firmwareVersion <= 131099) || 
        (idList != null))
      {
        // Exactly nIDsListSize bytes are expected; a short read returns 10 and a driver error 8.
        this.galleryBuffer.length = nIDsListSize;
        int nret = usbController.read(this.galleryBuffer, phDevice.getHandle());

        if (nret < 0)
        {
          ret.setValue(8);
          return ret;
        }

        if (nret != nIDsListSize)
        {
          ret.setValue(10);
          return ret;
        }

        if (idList != null)
        {
          idList.clear();
          // IDs are sent as one block of null-terminated strings
          String bigID = new String(this.galleryBuffer.data, 0, this.galleryBuffer.length);
          // Example: the bytes A1, zero, B2, zero give the IDs A1 and B2, since split drops
          // trailing empty strings.
          String[] ids = bigID.split("\000");

          for (int i = 0; i < ids.length; i++)
          {
            idList.add(ids[i]);
          }
        }
      }
    }return ret;
  }

  /**
   * Gallery query with command -32765 and an Rx timeout of 59 for the command.
   */
  public synchronized IddkResult loadGallery(HIRICAMM phDevice, ArrayList<String> idList, IddkInteger numOfIds, IddkInteger usedSlots, IddkInteger maxSlots)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    return internalGetGalleryInfo(phDevice, (short)-32765, (short)59, idList, numOfIds, usedSlots, maxSlots);
  }

  /**
   * Gallery query with command -32764 under the current Rx timeout; at least one output must be
   * given or it returns 15.
   */
  public synchronized IddkResult getGalleryInfo(HIRICAMM phDevice, ArrayList<String> idList, IddkInteger numOfIds, IddkInteger usedSlots, IddkInteger maxSlots)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((idList == null) && (numOfIds == null) && (usedSlots == null) && (maxSlots == null))
    {
      ret.setValue(15);
      return ret;
    }

    return internalGetGalleryInfo(phDevice, (short)-32764, (short)-1, idList, numOfIds, usedSlots, maxSlots);
  }

  /**
   * Returns 0 for IDs of 1 to 31 ASCII letters and digits and 15 otherwise, logging the reason.
   * Such IDs encode to one byte per character, so the callers' getBytes plus a zero terminator
   * fits the 32-byte slot.
   */
  protected int validateID(String szID)
  {
    int ret = 0;

    if ((szID == null) || (szID.isEmpty()) || (szID.length() > 31))
    {
      UsbLog.writeToFile(String.format("Exceed maximum of %d of length of ID: '%s'", new Object[] { Integer.valueOf(32), szID }), 4);

      ret = 15;
      return ret;
    }

    Pattern pattern = Pattern.compile("^[A-Za-z0-9]*$");
    Matcher matcher = pattern.matcher(szID);
    boolean result = matcher.matches();
    if (!result) {
      UsbLog.writeToFile(String.format("ID must only contain alphanumeric characters: '%s'", new Object[] { szID }), 4);

      ret = 15;
    }

    return ret;
  }

  /**
   * Enrolls a caller template under an ID with command 12312: the command block holds the template
   * length, the ID and a zero byte, and the template itself is sent as payload by pointing
   * commandData at the caller's array for the call.
   */
  public synchronized IddkResult enrollTemplate(HIRICAMM phDevice, String enrollmentId, IddkDataBuffer ibtData)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((ibtData == null) || (ibtData.getData() == null))
    {
      ret.setValue(15);
      return ret;
    }

    int validateResult = validateID(enrollmentId);
    ret.setValue(validateResult);
    if (validateResult != 0)
    {
      UsbLog.writeToFile(String.format("enrollTemplate(). Validate ID failed: '%s'", new Object[] { enrollmentId }), 4);

      return ret;
    }

    byte[] tmp = this.commandData.data;
    this.commandData.data = ibtData.getData();
    this.commandData.length = ibtData.getData().length;

    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    // The buffer wraps the protocol's own command array, so these writes already build the command
    // block that setCommandBlkData is given.
    byteBuffer.putInt(this.commandData.length);
    byteBuffer.put(enrollmentId.getBytes());
    byteBuffer.put((byte)0);

    firmwareProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.position());
    ret = firmwareProtocol.executeWithInput((short)12312, byteBuffer.position(), 4, this.commandData, phDevice.getHandle());

    if (ret.getValue() != 0)
    {
      UsbLog.writeToFile("executeWithInput failed: " + ret.toString(), 4);
    }

    // Restores the shared buffer so later calls get the 700416-byte array again.
    this.commandData.data = tmp;
    return ret;
  }

  /**
   * Enrolls the current capture under the ID with command -32761; the command block holds the ID
   * and a zero byte.
   */
  public synchronized IddkResult enrollCapture(HIRICAMM phDevice, String enrollmentId)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    ret.setValue(validateID(enrollmentId));

    if (ret.getValue() != 0)
    {
      UsbLog.writeToFile(String.format("enrollCapture. Validate Id failed: '%s'", new Object[] { enrollmentId }), 4);

      return ret;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.put(enrollmentId.getBytes());
    byteBuffer.put((byte)0);

    return firmwareProtocol.executeSimple((short)-32761, 
      byteBuffer.position(), 0, phDevice.getHandle());
  }

  /**
   * A null ID sends command -32747 with no command block; otherwise a validated ID and a zero byte
   * go with command -32748.
   */
  public synchronized IddkResult unenrollTemplate(HIRICAMM phDevice, String enrollmentId)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (enrollmentId == null)
    {
      ret = firmwareProtocol.executeSimple((short)-32747, 0, 0, phDevice.getHandle());
    }
    else
    {
      ret.setValue(validateID(enrollmentId));

      if (ret.getValue() != 0)
      {
        return ret;
      }
      ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
      byteBuffer.put(enrollmentId.getBytes());
      byteBuffer.put((byte)0);

      ret = firmwareProtocol.executeSimple((short)-32748, 
        byteBuffer.position(), 0, phDevice.getHandle());
    }
    return ret;
  }

  /**
   * Looks up an enrolled ID with command 12321 and decodes the same 12-byte status layout as
   * getTemplateInfo.
   */
  public synchronized IddkResult getEnrolleeInfo(HIRICAMM phDevice, String enrollmentId, IddkTemplateInfo templateInfo)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (templateInfo == null)
    {
      ret.setValue(15);
      return ret;
    }

    ret.setValue(validateID(enrollmentId));

    if (ret.getValue() != 0)
    {
      return ret;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.put(enrollmentId.getBytes());
    byteBuffer.put((byte)0);

    ret = firmwareProtocol.executeSimple((short)12321, byteBuffer.position(), 12, phDevice.getHandle());

    if (ret.getValue() != 0)
    {
      return ret;
    }
    ByteBuffer byteBuffer2 = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
    byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
    templateInfo.setTemplateVersion(byteBuffer2.getInt());
    templateInfo.setCreatorVersion(byteBuffer2.getInt());
    templateInfo.setLeftIrisCount(byteBuffer2.get());
    templateInfo.setRightIrisCount(byteBuffer2.get());
    templateInfo.setUnknownIrisCount(byteBuffer2.get());
    templateInfo.setTotalIrisCount(byteBuffer2.get());
    return ret;
  }

  /**
   * Fetches the enrolled template for an ID with command 12313 into templateBuffer and gives the
   * caller a copy; any non-zero result clears ibtData.
   */
  public synchronized IddkResult getEnrolleeTemplate(HIRICAMM phDevice, String szID, IddkDataBuffer ibtData)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (ibtData == null)
    {
      ret.setValue(15);
      return ret;
    }

    ret.setValue(validateID(szID));

    if (ret.getValue() != 0)
    {
      return ret;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.put(szID.getBytes());
    byteBuffer.put((byte)0);

    ret = firmwareProtocol.executeWithOutput((short)12313, 
      byteBuffer.position(), 4, this.templateBuffer, 
      phDevice.getHandle());

    if (ret.getValue() == 0)
    {
      byte[] d = new byte[this.templateBuffer.length];
      System.arraycopy(this.templateBuffer.data, 0, d, 0, d.length);
      ibtData.setData(d);
    }
    else
    {
      ibtData.setData(null);
    }
    return ret;
  }

  /**
   * Sends command -32746 with the Rx timeout raised to 100 for the call and set back to 10
   * afterwards.
   */
  public synchronized IddkResult commitGallery(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    firmwareProtocol.setRxTimeout((byte)100);

    ret = firmwareProtocol.executeSimple((short)-32746, 0, 0, phDevice.getHandle());

    firmwareProtocol.setRxTimeout((byte)10);
    return ret;
  }

  /**
   * Compares the current result with one enrolled ID using command 12314 and reads the float score
   * from the 4-byte status.
   */
  public synchronized IddkResult compare11(HIRICAMM phDevice, String szID, IddkFloat score)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    ret.setValue(validateID(szID));

    if (ret.getValue() != 0)
    {
      return ret;
    }
    if (score == null)
    {
      ret.setValue(15);
      return ret;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.put(szID.getBytes());
    byteBuffer.put((byte)0);

    ret = firmwareProtocol.executeSimple((short)12314, 
      byteBuffer.position(), 4, phDevice.getHandle());

    if (ret.getValue() == 0)
    {
      ByteBuffer byteBuffer2 = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
      byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
      score.setValue(byteBuffer2.getFloat());
    }
    return ret;
  }

  /**
   * Compares with a caller template, sent as payload by pointing commandData at the caller's array
   * for the call as enrollTemplate does; templates of up to 700416 bytes are accepted.
   */
  public synchronized IddkResult compare11WithTemplate(HIRICAMM phDevice, IddkDataBuffer ibtData, IddkFloat score)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((ibtData == null) || (ibtData.getData() == null) || (score == null) || (ibtData.getData().length > 700416))
    {
      ret.setValue(15);
      return ret;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.putInt(ibtData.getData().length);

    byte[] tmp = this.commandData.data;
    this.commandData.data = ibtData.getData();
    this.commandData.length = this.commandData.data.length;

    ret = firmwareProtocol.executeWithInput((short)12315, 4, 
      4, this.commandData, phDevice.getHandle());

    // Restored before the result is examined.
    this.commandData.data = tmp;

    if (ret.getValue() == 0)
    {
      ByteBuffer byteBuffer2 = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
      byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
      score.setValue(byteBuffer2.getFloat());
    }
    return ret;
  }

  /**
   * Searches the gallery with command 12311, sending the threshold only to firmware above 131099.
   * The 8-byte status holds the match count and the reply size, and the reply is then read into
   * commandData as records of a 32-byte zero-padded ID and a float score, 36 bytes each; three
   * matches, for example, take 108 bytes.
   */
  public synchronized IddkResult compare1N(HIRICAMM phDevice, float threshold, ArrayList<IddkComparisonResult> results)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (results == null)
    {
      ret.setValue(15);
      return ret;
    }

    results.clear();
    // Raised for the search; every return path below sets it back to 10.
    firmwareProtocol.setRxTimeout((byte)59);

    if (this.firmwareVersion > 131099)
    {
      ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.putFloat(threshold);
      ret = firmwareProtocol.executeSimple((short)12311, byteBuffer.position(), 8, phDevice.getHandle());
    }
    else
    {
      ret = firmwareProtocol.executeSimple((short)12311, 
        0, 8, phDevice.getHandle());
    }

    if (ret.getValue() == 0)
    {
      int nCountResults = 0;

      ByteBuffer byteBuffer2 = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
      byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);

      nCountResults = byteBuffer2.getInt();
      if (UsbLog.enableLog) UsbLog.writeToFile("nCountResults =  " + nCountResults, 4);

      // The reported size becomes commandData.length before the read, and the read must return
      // exactly that many bytes.
      this.commandData.length = byteBuffer2.getInt();
      if (UsbLog.enableLog) UsbLog.writeToFile("gIOBuffer.length =  " + this.commandData.length, 4);

      if (nCountResults > 0)
      {
        // Read only when there are matches; with none, results stays empty.
        int nret = usbController.read(this.commandData, phDevice.getHandle());

        if (nret < 0)
        {
          ret.setValue(8);
          firmwareProtocol.setRxTimeout((byte)10);
          return ret;
        }

        if (nret != this.commandData.length)
        {
          ret.setValue(10);
          firmwareProtocol.setRxTimeout((byte)10);
          return ret;
        }

        byte[] szID = new byte[32];
        float score = 0.0F;
        ByteBuffer byteBuffer3 = ByteBuffer.wrap(this.commandData.data);
        byteBuffer3.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < nCountResults; i++)
        {
          byteBuffer3.get(szID);
          try
          {
            if (UsbLog.enableLog) UsbLog.writeToFile("ID = " + new String(szID, "UTF-8"), 4);
            score = byteBuffer3.getFloat();
            if (UsbLog.enableLog) UsbLog.writeToFile("Dist = " + score, 4);

            // The ID ends at its first zero byte.
            int j = 0;
            while (szID[j] != 0) j++;
            results.add(new IddkComparisonResult(new String(szID, 0, j, "UTF-8"), score));
          }
          catch (UnsupportedEncodingException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    firmwareProtocol.setRxTimeout((byte)10);
    return ret;
  }

  /**
   * Uploads a certificate with command 4109, its length as the command block and its bytes as
   * payload by pointing commandData at the caller's array for the call; certificates of up to
   * 700416 bytes are accepted.
   */
  public synchronized IddkResult updateCustomerCertificate(HIRICAMM phDevice, IddkDataBuffer certificate)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((certificate == null) || (certificate.getData() == null) || (certificate.getData().length > 700416))
    {
      ret.setValue(15);
      return ret;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.putInt(certificate.getData().length);

    byte[] tmp = this.commandData.data;
    this.commandData.data = certificate.getData();
    this.commandData.length = certificate.getData().length;

    firmwareProtocol.setRxTimeout((byte)10);
    ret = firmwareProtocol.executeWithInput((short)4109, 4, 0, this.commandData, phDevice.getHandle());

    this.commandData.data = tmp;
    firmwareProtocol.setRxTimeout((byte)10);
    return ret;
  }

  /**
   * Uploads two certificates with command 4108: both lengths go in an 8-byte command block and the
   * bytes are placed one after the other in commandData, the first certificate first.
   */
  public synchronized IddkResult updateCameraCertificate(HIRICAMM phDevice, IddkDataBuffer certificate1, IddkDataBuffer certificate2)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((certificate1 == null) || (certificate2 == null) || 
      (certificate2.getData() == null) || (certificate1.getData() == null))
    {
      ret.setValue(15);
      return ret;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.putInt(certificate1.getData().length);
    byteBuffer.putInt(certificate2.getData().length);

    System.arraycopy(certificate1.getData(), 0, this.commandData.data, 0, certificate1.getData().length);
    System.arraycopy(certificate2.getData(), 0, this.commandData.data, certificate1.getData().length, certificate2.getData().length);
    this.commandData.length = (certificate1.getData().length + certificate2.getData().length);

    firmwareProtocol.setRxTimeout((byte)10);
    ret = firmwareProtocol.executeWithInput((short)4108, byteBuffer.position(), 0, this.commandData, phDevice.getHandle());

    firmwareProtocol.setRxTimeout((byte)10);
    return ret;
  }

  /**
   * Reads a certificate with command 4111 and returns a copy sized to the reply; on failure
   * certificate is left untouched.
   */
  public synchronized IddkResult getCameraCertificate(HIRICAMM phDevice, IddkDataBuffer certificate)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (certificate == null)
    {
      ret.setValue(15);
      return ret;
    }

    ret = firmwareProtocol.executeWithOutput((short)4111, 0, 4, this.commandData, phDevice.getHandle());

    if (ret.getValue() == 0)
    {
      byte[] d = new byte[this.commandData.length];
      System.arraycopy(this.commandData.data, 0, d, 0, d.length);
      certificate.setData(d);
    }
    return ret;
  }

  /**
   * Writes a data block with command 4110, its length as the command block and its bytes as
   * payload. A null block sends only a zero length; an empty or oversized one returns 15.
   */
  public synchronized IddkResult updateNonvolatileInfo(HIRICAMM phDevice, IddkDataBuffer data)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((data != null) && ((data.getData() == null) || (data.getData().length > 700416) || (data.getData().length <= 0)))
    {
      ret.setValue(15);
      return ret;
    }

    ByteBuffer byteBuffer;
    if (data == null)
    {
      byteBuffer = ByteBuffer.allocate(4);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.putInt(0);
      byte[] t = new byte[byteBuffer.position()];
      System.arraycopy(byteBuffer.array(), 0, t, 0, t.length);
      firmwareProtocol.setCommandBlkData(t, t.length);

      ret = firmwareProtocol.executeSimple((short)4110, 4, 0, phDevice.getHandle());
    }
    else
    {
      byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.putInt(data.getData().length);
      if (data.getData().length > 0)
      {
        System.arraycopy(data.getData(), 0, this.commandData.data, 0, data.getData().length);
        this.commandData.length = data.getData().length;
      }
      ret = firmwareProtocol.executeWithInput((short)4110, 4, 0, this.commandData, phDevice.getHandle());
    }
    return ret;
  }

  /**
   * Encrypted result images with compression option 2; encryptedData may be null, but if given
   * must hold data, and internalGetResultImage then limits it to 1 to 64 bytes.
   */
  public synchronized IddkResult getEncryptedResultImage(HIRICAMM phDevice, IddkImageKind imageKind, IddkImageFormat imageFormat, byte compQuality, IddkDataBuffer encryptedData, ArrayList<IddkDataBuffer> encryptedImages, IddkInteger numOfImages)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((encryptedData != null) && (encryptedData.getData() == null))
    {
      ret.setValue(15);
      return ret;
    }

    if ((encryptedImages == null) || (numOfImages == null))
    {
      ret.setValue(15);
      return ret;
    }

    return internalGetResultImage(phDevice, imageKind, imageFormat, (byte)2, compQuality, null, true, encryptedData, encryptedImages, numOfImages);
  }

  /**
   * Applies the same kind-to-compression mapping as getResultIsoImage, then the encrypted path of
   * internalGetResultIsoImage; encryptedData may be null but not empty.
   */
  public synchronized IddkResult getEncryptedResultIsoImage(HIRICAMM phDevice, IddkIsoRevision isoRevision, IddkImageFormat imageFormat, IddkImageKind imageKind, byte compQuality, IddkEyeSubType eyeSubType, IddkDataBuffer encryptedData, IddkDataBuffer encryptedIsoImageData)
  {
    IddkResult ret = new IddkResult(0);
    int quality = 2;
    int compQuality2 = 0;

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (((encryptedData != null) && ((encryptedData.getData() == null) || (encryptedData.getData().length <= 0))) || 
      (encryptedIsoImageData == null) || (imageKind == null) || (imageFormat == null))
    {
      ret.setValue(15);
      return ret;
    }

    if (imageKind.getValue() == 4103)
    {
      quality = 3;
      compQuality2 = 1536;
    }
    else if (imageKind.getValue() == 4104)
    {
      quality = 3;
      compQuality2 = 2560;
    }
    else if (imageKind.getValue() == 4105)
    {
      quality = 3;
      compQuality2 = 3584;
    }
    else if (imageKind.getValue() == 4106)
    {
      quality = 3;
      compQuality2 = 5120;
    }
    else
    {
      quality = 2;
      compQuality2 = compQuality;
    }
    if ((3 == quality) && (imageFormat.getValue() != 10))
    {
      ret.setValue(15);
      return ret;
    }

    return internalGetResultIsoImage(phDevice, isoRevision, imageFormat, imageKind, (byte)quality, compQuality2, eyeSubType, new byte[9], encryptedIsoImageData, true, encryptedData);
  }

  /**
   * Reads the template with command 12294. With a key of 1 to 64 bytes the key is sent as payload,
   * the 4-byte status gives the size and the encrypted template is then read raw into
   * encryptedBuffer; without a key a zero length is sent and the reply arrives directly in
   * encryptedBuffer. The caller gets a copy, and the output is cleared first so failures leave it
   * null.
   */
  public synchronized IddkResult getEncryptedResultTemplate(HIRICAMM phDevice, IddkDataBuffer encryptedData, IddkDataBuffer encryptedIbtData)
  {
    IddkResult ret = new IddkResult(0);
    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((encryptedData != null) && ((encryptedData.getData() == null) || (encryptedData.getData().length == 0)))
    {
      ret.setValue(15);
      return ret;
    }

    if ((encryptedIbtData == null) || (
      (encryptedData != null) && (
      (encryptedData.getData() == null) || (encryptedData.getData().length < 1) || (encryptedData.getData().length > 64))))
    {
      ret.setValue(15);
      return ret;
    }

    encryptedIbtData.setData(null);

    ByteBuffer byteBuffer;
    if (encryptedData != null)
    {
      byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.putInt(encryptedData.getData().length);
      System.arraycopy(encryptedData.getData(), 0, this.commandData.data, 0, encryptedData.getData().length);

      this.commandData.length = encryptedData.getData().length;
      ret = firmwareProtocol.executeWithInput((short)12294, 
        4, 4, this.commandData, phDevice.getHandle());

      if ((ret.getValue() != 0) && (ret.getValue() != 12296) && (ret.getValue() != 12295))
      {
        return ret;
      }

      ByteBuffer byteBuffer2 = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
      byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
      this.encryptedBuffer.length = byteBuffer2.getInt();

      // A size of 0 returns the command's result with no data.
      if (this.encryptedBuffer.length > 0)
      {
        int nret = usbController.read(this.encryptedBuffer, phDevice.getHandle());
        // Only the bytes actually read are copied; a read of 0 or less returns 8.
        if (nret > 0)
        {
          byte[] d = new byte[nret];
          System.arraycopy(this.encryptedBuffer.data, 0, d, 0, d.length);
          encryptedIbtData.setData(d);
        }
        else
        {
          ret.setValue(8);
        }
      } else {
        return ret;
      }
    }
    else
    {
      byteBuffer = ByteBuffer.allocate(4);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.putInt(0);
      firmwareProtocol.setCommandBlkData(byteBuffer.array(), 4);
      ret = firmwareProtocol.executeWithOutput((short)12294, 
        4, 4, this.encryptedBuffer, phDevice.getHandle());

      if ((ret.getValue() != 0) && (ret.getValue() != 12296) && (ret.getValue() != 12295))
      {
        return ret;
      }
      byte[] d = new byte[this.encryptedBuffer.length];
      System.arraycopy(this.encryptedBuffer.data, 0, d, 0, d.length);
      encryptedIbtData.setData(d);
    }

    return ret;
  }

  /**
   * Enrolls an encrypted template with command 12317: the command block holds its length, the ID
   * and a zero byte, and the template bytes are copied into commandData as payload.
   */
  public synchronized IddkResult enrollEncryptedTemplate(HIRICAMM phDevice, String szID, IddkDataBuffer encryptedIbtData)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((encryptedIbtData == null) || (encryptedIbtData.getData() == null))
    {
      ret.setValue(15);
      return ret;
    }

    ret.setValue(validateID(szID));

    if (ret.getValue() != 0)
    {
      return ret;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.putInt(encryptedIbtData.getData().length);
    byteBuffer.put(szID.getBytes());
    byteBuffer.put((byte)0);

    System.arraycopy(encryptedIbtData.getData(), 0, this.commandData.data, 0, encryptedIbtData.getData().length);
    this.commandData.length = encryptedIbtData.getData().length;

    ret = firmwareProtocol.executeWithInput((short)12317, 
      byteBuffer.position(), 
      4, this.commandData, 
      phDevice.getHandle());
    return ret;
  }

  /**
   * Fetches an enrolled template with command 12318. The command block is a length int, the ID and
   * a zero byte. With a key, the length int becomes the key size, the key is sent as payload, the
   * status gives the template size and the template is read raw into templateBuffer; without one
   * the length stays 0 and the template arrives as the reply.
   */
  public synchronized IddkResult getEncryptedEnrolleeTemplate(HIRICAMM phDevice, IddkDataBuffer encryptedData, String szID, IddkDataBuffer encryptedIbtData)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((encryptedData != null) && ((encryptedData.getData() == null) || (encryptedData.getData().length <= 0) || (encryptedData.getData().length > 64)))
    {
      ret.setValue(15);
      return ret;
    }

    if (encryptedIbtData == null)
    {
      ret.setValue(15);
      return ret;
    }

    ret.setValue(validateID(szID));

    if (ret.getValue() != 0)
    {
      return ret;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.putInt(0);
    byteBuffer.put(szID.getBytes());
    byteBuffer.put((byte)0);

    if (encryptedData != null)
    {
      // cmdLen is taken before rewinding, so the block still covers the length, the ID and the
      // terminator.
      int cmdLen = byteBuffer.position();
      byteBuffer.position(0);
      byteBuffer.putInt(encryptedData.getData().length);
      System.arraycopy(encryptedData.getData(), 0, this.commandData.data, 0, encryptedData.getData().length);
      this.commandData.length = encryptedData.getData().length;

      ret = firmwareProtocol.executeWithInput((short)12318, cmdLen, 
        4, this.commandData, phDevice.getHandle());

      if (ret.getValue() == 0)
      {
        ByteBuffer byteBuffer2 = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
        byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
        this.templateBuffer.length = byteBuffer2.getInt();

        if (this.templateBuffer.length > 0)
        {
          int nret = usbController.read(this.templateBuffer, phDevice.getHandle());

          if (nret <= 0)
          {
            ret.setValue(8);
            return ret;
          }
          if (nret != this.templateBuffer.length)
          {
            ret.setValue(10);
            return ret;
          }
        }
      }
    }
    else {
      ret = firmwareProtocol.executeWithOutput((short)12318, byteBuffer.position(), 4, this.templateBuffer, phDevice.getHandle());
    }

    if (ret.getValue() == 0)
    {
      byte[] d = new byte[this.templateBuffer.length];
      System.arraycopy(this.templateBuffer.data, 0, d, 0, d.length);
      encryptedIbtData.setData(d);
    }
    else
    {
      encryptedIbtData.setData(null);
    }
    return ret;
  }

  /**
   * Compares with an encrypted template using command 12319, sending it by pointing commandData at
   * the caller's array for the call, and reads the float score from the status.
   */
  public synchronized IddkResult compare11WithEncryptedTemplate(HIRICAMM phDevice, IddkDataBuffer encryptedIbtData, IddkFloat score)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((encryptedIbtData == null) || (encryptedIbtData.getData() == null) || (score == null))
    {
      ret.setValue(15);
      return ret;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.putInt(encryptedIbtData.getData().length);

    byte[] tmp = this.commandData.data;
    this.commandData.data = encryptedIbtData.getData();
    this.commandData.length = this.commandData.data.length;

    ret = firmwareProtocol.executeWithInput((short)12319, 4, 
      4, this.commandData, phDevice.getHandle());

    this.commandData.data = tmp;

    if (ret.getValue() == 0)
    {
      ByteBuffer byteBuffer2 = ByteBuffer.wrap(firmwareProtocol.getStatusBlkData());
      byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
      score.setValue(byteBuffer2.getFloat());
    }
    return ret;
  }

  /**
   * Switches one of LEDs 3, 4, 6 or 10 with command 20481 and a 6-byte block: the id minus 2, the
   * on flag and the duration in ms, which must be 0 to 600000 only when switching on. Example: LED
   * 4 on for 1000 ms sends 2, 1, then 1000 as a little-endian int.
   */
  public synchronized IddkResult controlLed(HIRICAMM phDevice, IddkLedId ledId, boolean bTurnOn, int durationMS)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (ledId == null)
    {
      ret.setValue(15);
      return ret;
    }
    if (((ledId.intValue() != 3) && (ledId.intValue() != 6) && 
      (ledId.intValue() != 4) && (ledId.intValue() != 10)) || (
      (bTurnOn) && ((durationMS > 600000) || (durationMS < 0))))
    {
      ret.setValue(15);
      return ret;
    }

    int inId = ledId.getValue() - 2;

    ByteBuffer byteBuffer = ByteBuffer.allocate(6);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.put((byte)inId);
    byteBuffer.put(bTurnOn ? (byte)1 : 0);
    byteBuffer.putInt(durationMS);
    byteBuffer.flip();
    firmwareProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.limit());

    ret = firmwareProtocol.executeSimple((short)20481, 
      6, 0, phDevice.getHandle());

    return ret;
  }

  /**
   * Works like controlLed with command 20482 and a 10-byte block carrying the on time and the
   * total time; when switching on, the on time must be 20 to 1000 ms and the total 0 to 600000 ms.
   */
  public synchronized IddkResult controlBlinkingLed(HIRICAMM phDevice, IddkLedId ledId, boolean bTurnOn, int timeOnMS, int totalOnMS)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (ledId == null)
    {
      ret.setValue(15);
      return ret;
    }
    if (((ledId.intValue() != 3) && (ledId.intValue() != 6) && 
      (ledId.intValue() != 4) && (ledId.intValue() != 10)) || (
      (bTurnOn) && ((totalOnMS > 600000) || (totalOnMS < 0) || (timeOnMS > 1000) || (timeOnMS < 20))))
    {
      ret.setValue(15);
      return ret;
    }

    int inId = ledId.getValue() - 2;

    ByteBuffer byteBuffer = ByteBuffer.allocate(10);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.put((byte)inId);
    byteBuffer.put(bTurnOn ? (byte)1 : 0);
    byteBuffer.putInt(timeOnMS);
    byteBuffer.putInt(totalOnMS);
    byteBuffer.flip();
    firmwareProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.limit());

    ret = firmwareProtocol.executeSimple((short)20482, 10, 
      0, phDevice.getHandle());

    return ret;
  }

  /**
   * Sends opCode with a validated ID plus a zero byte as the command block; the block length is
   * the ID length plus one because validateID allows only single-byte characters, and
   * commandData.length only holds that count for the call.
   */
  protected IddkResult sendCommandWithEnrollId(HIRICAMM phDevice, int opCode, String szID)
  {
    IddkResult ret = new IddkResult(0);

    ret.setValue(validateID(szID));

    if (ret.getValue() != 0)
    {
      UsbLog.writeToFile(String.format("sendCommandWithEnrollId. Validate Id failed: '%s'", new Object[] { szID }), 4);

      return ret;
    }

    this.commandData.length = (szID.length() + 1);

    byte[] btID = new byte[szID.length() + 1];
    System.arraycopy(szID.getBytes(), 0, btID, 0, szID.length());
    btID[szID.length()] = 0;

    firmwareProtocol.setCommandBlkData(btID, btID.length);

    ret = firmwareProtocol.executeSimple((short)opCode, this.commandData.length, 0, phDevice.getHandle());

    if (ret.getValue() != 0)
    {
      if (UsbLog.enableLog) UsbLog.writeToFile(String.format("sendCommandWithEnrollId(cmd = %d, id = '%s')", new Object[] { Integer.valueOf(opCode), szID }), 4);
    }

    return ret;
  }

  /**
   * Command 36866 with the ID as its block.
   */
  public synchronized IddkResult enrollAsAdmin(HIRICAMM phDevice, String szID)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    return sendCommandWithEnrollId(phDevice, 36866, szID);
  }

  /**
   * Command 36867 with the ID as its block.
   */
  public synchronized IddkResult unenrollAdmin(HIRICAMM phDevice, String szID)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    return sendCommandWithEnrollId(phDevice, 36867, szID);
  }

  /**
   * Gallery query with command -28664 under the current Rx timeout; same outputs and rules as
   * getGalleryInfo.
   */
  public synchronized IddkResult getAdminGalleryInfo(HIRICAMM phDevice, ArrayList<String> idList, IddkInteger numOfIds, IddkInteger usedSlots, IddkInteger maxSlots)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((idList == null) && (numOfIds == null) && (usedSlots == null) && (maxSlots == null))
    {
      ret.setValue(15);
      return ret;
    }

    ret = internalGetGalleryInfo(phDevice, (short)-28664, 
      (short)-1, idList, numOfIds, usedSlots, maxSlots);

    return ret;
  }

  /**
   * Sends command -28668 with a block of role byte, ID and zero byte.
   */
  public synchronized IddkResult login(HIRICAMM phDevice, String userId, IddkSystemRole role)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((userId == null) || (role == null))
    {
      ret.setValue(15);
      return ret;
    }

    int validateResult = validateID(userId);
    ret.setValue(validateResult);
    if (validateResult != 0)
    {
      UsbLog.writeToFile(String.format("login(). Validate ID failed: '%s'", new Object[] { userId }), 4);

      return ret;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(firmwareProtocol.getCommandBlkData());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.put(role.byteValue());
    byteBuffer.put(userId.getBytes());
    byteBuffer.put((byte)0);

    return firmwareProtocol.executeSimple((short)-28668, 
      byteBuffer.position(), 0, phDevice.getHandle());
  }

  /**
   * Command -28667 with no block; updateBinocularFlag sends the same code when reset-on-open is
   * set.
   */
  public synchronized IddkResult logout(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    return firmwareProtocol.executeSimple((short)-28667, 
      0, 0, phDevice.getHandle());
  }

  /**
   * Command -28666 with no block.
   */
  public synchronized IddkResult lockDevice(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    return firmwareProtocol.executeSimple((short)-28666, 
      0, 0, phDevice.getHandle());
  }

  /**
   * Command -28665 with no block.
   */
  public synchronized IddkResult unlockDevice(HIRICAMM phDevice)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    return firmwareProtocol.executeSimple((short)-28665, 
      0, 0, phDevice.getHandle());
  }

  /**
   * Sends command -28671 with role byte, ID and zero byte, a block of the ID length plus 2, e.g. 7
   * bytes for a 5-character ID.
   */
  public synchronized IddkResult setUserRole(HIRICAMM phDevice, String newUserId, IddkSystemRole role)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if ((newUserId == null) || (role == null))
    {
      ret.setValue(15);
      return ret;
    }

    int validateResult = validateID(newUserId);
    ret.setValue(validateResult);
    if (validateResult != 0)
    {
      UsbLog.writeToFile(String.format("setUserRole(). Validate ID failed: '%s'", new Object[] { newUserId }), 4);

      return ret;
    }

    this.commandData.length = (newUserId.length() + 2);

    ByteBuffer byteBuffer = ByteBuffer.allocate(newUserId.length() + 2);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.put(role.byteValue());
    byteBuffer.put(newUserId.getBytes());
    byteBuffer.put((byte)0);

    byteBuffer.flip();
    firmwareProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.limit());

    ret = firmwareProtocol.executeSimple((short)-28671, 
      this.commandData.length, 0, phDevice.getHandle());

    return ret;
  }

  /**
   * Sends command 4112 with two flag bytes, customer certificate first, under a changed Rx timeout
   * that is set back to 10 afterwards.
   */
  public synchronized IddkResult resetCertificates(HIRICAMM phDevice, boolean customerCert, boolean cameraCert)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    firmwareProtocol.setRxTimeout((byte)-56);

    byte[] btData = { 0, 0 };
    if (customerCert) btData[0] = 1;
    if (cameraCert) btData[1] = 1;
    firmwareProtocol.setCommandBlkData(btData, btData.length);

    ret = firmwareProtocol.executeSimple((short)4112, 2, 0, phDevice.getHandle());

    firmwareProtocol.setRxTimeout((byte)10);
    return ret;
  }

  /**
   * Accepts sleep codes 1, 2 and 4 and returns 20 for others. LED 4 is switched off, then command
   * 16389 goes with the code and the timeout int, 5 bytes. On success it waits 1.5 s, and for code
   * 4 it also closes the device, so phDevice is no longer registered afterwards.
   */
  public synchronized IddkResult sleepDevice(HIRICAMM phDevice, IddkSleepCode sleepCode, int timeout)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (sleepCode == null)
    {
      ret.setValue(15);
      return ret;
    }

    if ((sleepCode.getValue() != 1) && (sleepCode.getValue() != 2) && (sleepCode.getValue() != 4))
    {
      ret.setValue(20);
      return ret;
    }

    // LED 4 is switched off before sleeping; its result is ignored.
    controlLed(phDevice, new IddkLedId(4), false, 1000);

    ByteBuffer byteBuffer = ByteBuffer.allocate(5);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.put(sleepCode.byteValue());
    byteBuffer.putInt(timeout);
    byteBuffer.flip();
    firmwareProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.array().length);

    ret = firmwareProtocol.executeSimple((short)16389, 5, 0, phDevice.getHandle());

    if (ret.getValue() == 0)
    {
      try
      {
        // Pause after a successful sleep command, before returning or closing.
        Thread.sleep(1500L);
      }
      catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }
      if (sleepCode.getValue() == 4)
      {
        closeDevice(phDevice);
      }
    }
    return ret;
  }

  /**
   * Handles only recovery code 4, through driver ioctl 18, returning 8 when the ioctl fails; other
   * codes return 20. Not synchronized.
   */
  public IddkResult recovery(HIRICAMM phDevice, IddkRecoveryCode recoveryCode)
  {
    IddkResult ret = new IddkResult(0);

    if (usbController == null)
    {
      ret.setValue(1);
      return ret;
    }

    if (findDeviceIndex(phDevice) < 0)
    {
      ret.setValue(14);
      return ret;
    }

    if (!usbController.checkIfDeviceOpened())
    {
      ret.setValue(4);
      return ret;
    }

    if (recoveryCode == null)
    {
      ret.setValue(15);
      return ret;
    }

    if (recoveryCode.getValue() == 4)
    {
      if (usbController.ioclt(18, new UsbDataObject(), phDevice.getHandle()) < 0)
      {
        ret.setValue(8);
      }
      return ret;
    }
    ret.setValue(20);
    return ret;
  }

  /**
   * Returns a fixed constant; no device is involved.
   */
  public static int getSdkVersion()
  {
    return 50528256;
  }

  /**
   * Capture flags shared by the public calls and captureLoop: cameraReady spans initCamera to
   * deinitCamera, capturing spans an accepted start to a stop, and captureActive lets captureLoop
   * read frames until result 4105 clears it. width and height stay 640x480 until initCamera reads
   * the real size.
   */
  class CaptureState
  {
    int width = 640;
    int height = 480;
    boolean captureActive = false;
    int captureMode = 1;
    int operationMode = 1;
    /**
     * Updated in place by readCaptureImages and readCaptureStatus; captureLoop compares it with
     * its own last reported value.
     */
    IddkCaptureStatus status = new IddkCaptureStatus(0);
    boolean cameraReady = false;
    boolean capturing = false;
    IddkCaptureProc callback = null;
    Object userData = null;

    /**
     * Eye subtype from startCapture; it decides where readCaptureImages places the images.
     */
    byte eyeSubtype = 0;

    byte enableFlag;

    public CaptureState()
    {
    }
  }

  /**
   * Fields read by parseImageHeader; fields that belong to the other header form or the other
   * format keep their zero defaults.
   */
  class ImageHeader
  {
    byte marker = 0;
    int version = 0;
    byte imageKind = 0;
    short extraFlags = 0;
    int dataLength = 0;
    byte[] extraData = null;
    int width = 0;
    int blockSize = 0;
    int height = 0;
    int blockSize2 = 0;
    short imageKindCode = 0;
    short imageFormatCode = 0;
    byte[] captureDateTime = null;

    public ImageHeader()
    {
    }
  }
}
