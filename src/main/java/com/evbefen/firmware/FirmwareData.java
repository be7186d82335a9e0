/*
 * Defines the 88-byte command/status block exchanged with the device and the helpers that copy it
 * to and from a USB buffer in little-endian order. It also holds builders that pack image-request
 * parameters into a command payload. A block is an 8-byte header (signature, length), a 2-byte
 * opcode, a 2-byte status and a 76-byte payload. fillDataFromCommandBlk writes that layout and
 * fillDataFromUsbDataObject reads it back at the same offsets. The parameter classes write records
 * whose layout depends on which optional fields were set, and they return the number of bytes
 * written.
 */
package com.evbefen.firmware;

import com.evbefen.driver.UsbDataObject;
import com.evbefen.driver.UsbLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FirmwareData
{
    public static final int IRIC_ID_SIZE = 32;
    /**
     * Payload bytes in a COMDBLK; the 12 bytes of header, opcode and status plus these 76 make
     * COMDBLK.SIZE of 88.
     */
    static public final int COMMAND_BLK_SIZE = 76;
    public static final byte	IDDK_COMPRESS_QUALITY = 0x02;
    public static final byte	IDDK_COMPRESS_RATIO = 0x01;
    public static final byte	IDDK_COMPRESS_SIZE = 0x03;
    public static  final int IDDK_GAL_MAX_SIZE                = 5000;
    public static  final int IDDK_TEMPL_MAX_SIZE              = 0x7E00;

    public static final int DEFAULT_DATA_BUFFER_SIZE = 700416;

    public static final float MATCHING_MAX_THRESHOLD = (float)1.10;
    public static final float MATCHING_MIN_THRESHOLD = (float)0.80;

    public static final int DEFAULT_IO_TIMEOUT = 10;
    /* command Block Format */
    public static class BLOCK
    {
        /**
         * Serialized size of the header: two 4-byte ints.
         */
        public static final int SIZE = 8;
        int  signature;
        int  length;
    }
    public static class COMDBLK
    {
        /**
         * 8 header + 2 opcode + 2 status + 76 payload = 88 bytes, the exact count
         * fillDataFromCommandBlk writes.
         */
        public static final int SIZE = 88;
        BLOCK  header;
        short  opcode;
        short  status;
        byte[] payload;

        /**
         * The payload is always allocated at 76 bytes; both copy helpers move exactly that many
         * bytes.
         */
        public COMDBLK()
        {
            payload = new byte[COMMAND_BLK_SIZE];
        	header = new BLOCK();
        	header.length = 0;
        	header.signature = 0;
            opcode = 0;
            status = 0;
        }
    };

    public static class DATABLK
    {
        /**
         * The 12 that FirmwareProtocol adds to a command's data size for header.length, and the
         * amount by which a status header.length exceeds its payload byte count.
         */
        public  static final int SIZE = 12;
    };

    /* Command Struct */
    public static class FWSdkInitParams
    {
        public static final int SIZE = 3;
    };

    public static class FWCaptureInput
    {
        public static final int SIZE = 7;
    };
    public static class FWStreamHeader
    {
        public static final int SIZE = 10;
    };


    public static class FWMatchingMatrx
    {
        public static final int SIZE = 36;
        byte[] matrix = new byte[IRIC_ID_SIZE];
    };

    public static class FWResultImageInput 
    {
        Integer imageKind;
        Integer imageFormat;
        Integer compressOption;
        Integer compressValue;
        Integer whichEye;

        public void setImageKind(byte value) 
        {
            this.imageKind = (int) value;
        }

        public void setImageFormat(byte value) 
        {
            this.imageFormat = (int) value;
        }
        
        public void setCompressOption(byte value) 
        {
            this.compressOption = (int) value;
        }

        public void setCompressValue(byte value) 
        {
            this.compressValue = (int) value;
        }

        public void setWhichEye(byte value) 
        {
            this.whichEye = (int) value;
        }
        
        /**
         * Writes kind and format, then either the option byte followed by the value as a 4-byte
         * little-endian int, or only the value's low byte when no option is set, then the eye byte
         * if is_for_camm, and returns the bytes written. Example: option set and is_for_camm true
         * gives 1+1+1+4+1 = 8; no option and false gives 3. imageKind, imageFormat and
         * compressValue must be set, and whichEye too when is_for_camm, because unboxing a null
         * throws NullPointerException. An array that is too small throws BufferOverflowException.
         */
        public int toByteArray(byte[] command_param, boolean is_for_camm)
        {
            ByteBuffer buf = ByteBuffer.wrap(command_param);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            buf.put(imageKind.byteValue());
            buf.put(imageFormat.byteValue());
            // Whether an option was set, not its value, selects the wide 4-byte form of the
            // compress value.
            if (compressOption != null)
            {
                buf.put(compressOption.byteValue());
                buf.putInt(compressValue.intValue());                
            }else
            {
                buf.put(compressValue.byteValue());
            }
            if (is_for_camm)
            {
                buf.put(whichEye.byteValue());
            }
            return buf.position();
        }

    }

    public static class FWResultIsoImageInput
    {
        Integer isoRevision;
        Integer imageKind;
        Integer imageFormat;
        Integer compressOption;
        Integer compressValue;
        Integer eyeSubtypeValue;
        byte[] captureDateTime;
        
        public void setIsoRevision(byte value)
        {
            this.isoRevision = (int) value;
        }

        public void setImageKind(byte value)
        {
            this.imageKind = (int) value;
        }

        public void setImageFormat(byte value)
        {
            this.imageFormat = (int) value;
        }

        public void setCompressOption(byte value)
        {
            this.compressOption = (int) value;
        }

        /**
         * Takes a full int, so the 4-byte form keeps every bit, while the no-option form writes
         * only the low 8 bits.
         */
        public void setCompressValue(int value)
        {
            this.compressValue = value;
        }
        
        public void setEyeSubtypeValue(byte value)
        {
            this.eyeSubtypeValue = (int) value;
        }

        public void setCaptureDateTime(byte[] captureDateTime)
        {
            this.captureDateTime = captureDateTime;
        }
                
        /**
         * Same pattern as FWResultImageInput with a leading revision byte; the eye subtype and
         * capture date/time are appended only when set. Example: option set, subtype set, no date
         * gives 1+1+1+1+4+1 = 9 bytes.
         */
        public int toByteArray(byte[] command_param)
        {
            ByteBuffer buf = ByteBuffer.wrap(command_param);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            buf.put(isoRevision.byteValue());
            buf.put(imageKind.byteValue());
            buf.put(imageFormat.byteValue());

            if (compressOption != null)
            {
                buf.put(compressOption.byteValue());
                buf.putInt(compressValue.intValue());
            }else
            {
                buf.put(compressValue.byteValue());                
            }

            if (eyeSubtypeValue != null)
            {
                buf.put(eyeSubtypeValue.byteValue());
            }
            
            if (captureDateTime != null)
            {
                // The whole array is written as-is, and its length is included in the returned
                // count.
                buf.put(captureDateTime);
            }
            
            return buf.position();
        }
       
    }
  
    /**
     * Writes signature, length, opcode, status and exactly 76 payload bytes from offset 0 of
     * usbDataObj.data, 88 bytes in total, so data must hold at least 88 bytes. Bytes past 88 and
     * usbDataObj.length are left untouched.
     */
    public static void fillDataFromCommandBlk(COMDBLK command, UsbDataObject usbDataObj)
    {
        UsbLog.writeToFile("-->fillDataFromCommandBlk", 2);
        ByteBuffer buff = ByteBuffer.wrap(usbDataObj.data);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.putInt(command.header.signature);
        buff.putInt(command.header.length);
        buff.putShort(command.opcode);
        buff.putShort(command.status);
        buff.put(command.payload, 0, FirmwareData.COMMAND_BLK_SIZE);
        UsbLog.writeToFile("<--fillDataFromCommandBlk", 2);
        return;
    }
    
    /**
     * The inverse of fillDataFromCommandBlk. It reads the 12 header bytes from offset 0, then
     * copies the 76 bytes starting at offset 12 into payload, so data must hold at least 88 bytes.
     */
    public static void fillDataFromUsbDataObject(COMDBLK command, UsbDataObject usbDataObj)
    {
        UsbLog.writeToFile("-->fillDataFromUsbDataObject", 2);
        ByteBuffer buff = ByteBuffer.wrap(usbDataObj.data);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        command.header.signature = buff.getInt();
        command.header.length = buff.getInt();
        command.opcode = buff.getShort();
        command.status = buff.getShort();
        // buff.array() is usbDataObj.data itself, and position is 12 after the four reads.
        System.arraycopy(buff.array(), buff.position(), command.payload, 0, FirmwareData.COMMAND_BLK_SIZE);
        UsbLog.writeToFile("<--fillDataFromUsbDataObject", 2);
        return;
    }
}
