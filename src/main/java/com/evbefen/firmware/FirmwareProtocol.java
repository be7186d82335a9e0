/*
 * Runs the request/response exchange with the device over a UsbController. Each command is an
 * 88-byte block written to the device and answered by an 88-byte status block whose opcode must
 * echo the request. executeSimple is one command and one status. executeWithInput puts a raw data
 * write between two status reads, executeWithOutput then reads a bulk payload whose length is the
 * first int of the status payload, and executeWithInputOutput does both. Callers fill the command
 * payload with setCommandBlkData before executing and read results from the status payload
 * afterwards. The execute methods are synchronized on the instance, so they do not interleave on
 * the shared blocks.
 */
package com.evbefen.firmware;

import com.evbefen.driver.UsbController;
import com.evbefen.driver.UsbDataObject;
import com.evbefen.driver.UsbLog;
import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IddkResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FirmwareProtocol
{
    public static final int SE_COMMAND_SIGNATURE = -1377947135;
    public static final int SE_STATUS_SIGNATURE = -1689833983;

    public static final int SE_STRM_DATA_SIGNATURE = 0xAAAAAAAA;
    public static final int SE_FN_DATA_SIGNATURE = 0x55555555;
    /**
     * Static, so every instance uses the controller passed to the most recently run constructor.
     */
    private static UsbController controller = null;

    //Command Block
    private int commandSize = 0;
    /**
     * Sent to the device as a control byte before each command; it starts at the controller's read
     * timeout.
     */
    private byte rxTimeout = 0;


    public UsbDataObject gCommandBuffer = null;
    public FirmwareData.COMDBLK gCmdBlkPtr = null;
    public UsbDataObject gStatusBuffer = null;
    public FirmwareData.COMDBLK gStatusBlkPtr = null;

    public int gFirmwareVersion = 0; //used to know which firmware is running
    
    public FirmwareProtocol(UsbController u_cntrlr)
    {
        controller = u_cntrlr;
        commandSize = FirmwareData.COMDBLK.SIZE;
        rxTimeout = controller.getReadTimeout();
        //Initialize the command Buffer
        gCommandBuffer = new UsbDataObject();
        // The wire buffers are 104 bytes but their length is 88, so each write or read moves one
        // block; gCmdBlkPtr and gStatusBlkPtr hold the parsed form.
        gCommandBuffer.data = new byte[104];
        gCommandBuffer.length = commandSize;
		gCmdBlkPtr = new FirmwareData.COMDBLK();
        //Init the Status Command buffer
        gStatusBuffer = new UsbDataObject();
        gStatusBuffer.data = new byte[104];
        gStatusBuffer.length = commandSize;
        
        gStatusBlkPtr = new FirmwareData.COMDBLK();
        
    }
    
    /**
     * Payload bytes the last status reports: header.length minus 88 plus 76, that is header.length
     * - 12. Example: header.length 20 gives 8. Meaningful only after readStatus has filled
     * gStatusBlkPtr.
     */
    public int getStatusBlkRemainLength()
    {
        return gStatusBlkPtr.header.length - FirmwareData.COMDBLK.SIZE + FirmwareData.COMMAND_BLK_SIZE;
    }

    public void setRxTimeout(byte timeout)
    {
        rxTimeout = timeout;
    }
 
    /**
     * Returns false only when the controller returns a negative result; the value travels as the
     * single data byte of the request.
     */
    private boolean sendControlByte(byte value,int timeout)
    {
        int result =0;
        UsbDataObject usbDataObj = new UsbDataObject();
        usbDataObj.data = new byte[1];
        usbDataObj.length = 1;
        usbDataObj.data[0] = value;
        result = controller.ioclt(16,usbDataObj, timeout);
        if(result < 0)
        {
            return false;
        }else
        {
            return true;
        }

    }
    
    /**
     * Copies into the payload that the next sendCommand serializes; a data array longer than 76
     * bytes is ignored.
     */
    public void setCommandBlkData(byte[] data, int length)
    {
        if (data.length > FirmwareData.COMMAND_BLK_SIZE)
            return ;
        System.arraycopy(data, 0, gCmdBlkPtr.payload, 0, length);
    }

    public byte[] getCommandBlkData()
    {
        return gCmdBlkPtr.payload;
    }
    
    /**
     * Copies the first length bytes of the last status payload, or copies nothing if length
     * exceeds 76, data is null, or data is shorter than length.
     */
    public void getStatusBlkData(byte[] data, int length)
    {
        if (length > FirmwareData.COMMAND_BLK_SIZE || data == null || data.length < length)
           return ; 
       System.arraycopy(this.gStatusBlkPtr.payload, 0, data, 0, length);
       return ;
    }

    /**
     * Returns the payload array itself, so its contents change on the next readStatus.
     */
    public byte[] getStatusBlkData()
    {
    	return this.gStatusBlkPtr.payload;	
    } 
    
    /**
     * The byte starts at 1 and the loop continues only while the byte returned by the device stays
     * 1 and attempts remain, up to 5 calls about 5 ms apart. It stops early when a call returns 0
     * with the byte cleared to 0. The last call's result is returned. An interrupt restores the
     * thread's interrupt flag and ends polling.
     */
    public IddkResult sendWakeupSignal(int timeout)
    {
        IddkResult result = new IddkResult(0);
        int cpt = 5;

        //Do not use this technique on firmware not supporting Power Management Features
        if (gFirmwareVersion  < Iddk2000Apis.FW_VERSION_THAT_HAVE_PM)
        {
            return(result);
        }

        UsbDataObject usbDataObj = new UsbDataObject();
        usbDataObj.data = new byte[1];
        usbDataObj.length = 1;
           //Notice WakeUp state by setting control byte to 1
        usbDataObj.data[0] = 1;
        while ((usbDataObj.data[0] == 1) && (cpt > 0))
        {

            result.setValue(controller.ioclt(224, usbDataObj, timeout));
            if ((result.getValue() == 0) && (usbDataObj.data[0] == 0))
            {
                break;
            }
            try
            {
                Thread.sleep(5);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            cpt--;
        }
        
        return (result);
    }
    
    /**
     * Wakes the device, sends rxTimeout, then writes the command block with header.length =
     * sizeOfData + 12; for example, 8 payload bytes give length 20. Only the block write decides
     * the result: 8 when it fails, 10 when fewer than 88 bytes went out, otherwise the
     * default-constructed result.
     */
    public IddkResult sendCommand(short cmdOpcCode,int sizeOfData, int timeout)
    {
        UsbLog.writeToFile("-->sendCommand", 2);
        IddkResult result = new IddkResult();
        
        int cpt = 0;

        sendWakeupSignal(timeout);
        //Send the rxTimeout control command
        sendControlByte(rxTimeout,timeout);

        gCmdBlkPtr.header.signature = SE_COMMAND_SIGNATURE;
        gCmdBlkPtr.header.length = sizeOfData + FirmwareData.DATABLK.SIZE;
        gCmdBlkPtr.opcode = cmdOpcCode;
        gCmdBlkPtr.status = 0;
        
        //Fill the buffer with all info
        FirmwareData.fillDataFromCommandBlk(gCmdBlkPtr,gCommandBuffer);
        cpt = controller.write(gCommandBuffer, timeout);
        if(cpt >= 0)
        {
            if(gCommandBuffer.length != cpt)
            {
                result.setValue(10);
            }
        }else
        {
            result.setValue(8);
            return result;
        }
        UsbLog.writeToFile("<--sendCommand", 2);
        return result;
    }

    /**
     * Reads one 88-byte block into gStatusBuffer and parses it into gStatusBlkPtr. It returns 8 on
     * read failure and 10 if the opcode differs from the request; otherwise it returns the device
     * status. Status 0, 12296 or 12295 becomes 10 when sizeOfData exceeds the payload the block
     * reports. Example: header.length 20 reports 8 bytes, so sizeOfData 16 yields 10 while 8
     * passes.
     */
    public IddkResult readStatus(short cmdOpcCode, int sizeOfData, int timeout)
    {
        UsbLog.writeToFile("-->readStatus", 2);
        IddkResult result = new IddkResult();

        int cpt = controller.read(gStatusBuffer, timeout);
        if (cpt >= 0)
        { 
            cpt = gStatusBuffer.length;
            FirmwareData.fillDataFromUsbDataObject(gStatusBlkPtr, gStatusBuffer);

            if (gStatusBlkPtr.opcode != cmdOpcCode)
            {
                result.setValue(10);
                return result;
            } else
            {
                result.setValue(gStatusBlkPtr.status);
                if ((result.getValue() == 0 || result.getValue() == 12296 || result.getValue() == 12295)
                        && (sizeOfData > gStatusBlkPtr.header.length - FirmwareData.COMDBLK.SIZE + FirmwareData.COMMAND_BLK_SIZE))
                {
                    result.setValue(10);
                    return result;
                }
            }

        } else
        {
            result.setValue(8);
            return result;
        }
        UsbLog.writeToFile("<--readStatus", 2);
        return result;
    }

    /**
     * The first nonzero result is returned, so nonzero device statuses reach the caller unchanged.
     */
    public synchronized IddkResult executeSimple(short cmdOpcCode,int cmdDataSize, int statusDataSize, int timeout)
    {
        UsbLog.writeToFile("-->executeSimple", 2);
        IddkResult result = new IddkResult();
       
        result = sendCommand(cmdOpcCode, cmdDataSize, timeout);
        if (result.getValue() != 0)
            return result;

        result = readStatus(cmdOpcCode, statusDataSize, timeout);
        if (result.getValue() != 0)
            return result;
        
        UsbLog.writeToFile("<--executeSimple", 2);
        return result;
    }

    /**
     * Order: command, an acknowledgement status read with sizeOfData 0, the raw cmdDataBuff write,
     * then the final status checked against statusDataSize. Only a negative write result becomes
     * 8.
     */
    public synchronized IddkResult executeWithInput(short cmdOpcCode, int cmdDataSize, int statusDataSize, UsbDataObject cmdDataBuff, int timeout)
    {
        IddkResult result = new IddkResult();
        
        result = sendCommand(cmdOpcCode, cmdDataSize, timeout);
        if (result.getValue() != 0)
            return result;

        result = readStatus(cmdOpcCode, 0,  timeout);
        if (result.getValue() != 0)
            return result;

        int cpt = controller.write(cmdDataBuff, timeout);
        if (cpt < 0)
        {
            result.setValue(8);
            return result;
        }
       
        result = readStatus(cmdOpcCode, statusDataSize, timeout);
        if (result.getValue() != 0)
            return result;

        return result;
    }

    /**
     * After the status, the first 4 payload bytes, read little-endian, give the bulk length. It is
     * stored in statusDataBuff.length and then passed to the read into statusDataBuff. A length of
     * 0 or less skips the read and returns the status result.
     */
    public synchronized IddkResult executeWithOutput(short cmdOpcCode, int cmdDataSize, int statusDataSize, UsbDataObject statusDataBuff, int timeout)
    {
        UsbLog.writeToFile("-->executeWithOutput", 2);
        IddkResult result = new IddkResult();
       
        result = sendCommand(cmdOpcCode, cmdDataSize, timeout);
        if (result.getValue() != 0)
            return result;

        result = readStatus(cmdOpcCode, statusDataSize, timeout);
        //these statuses still come with output data
        if ((result.getValue() != 0) && (result.getValue() != 12296) && (result.getValue() != 12295))
            return result;

        ByteBuffer buf = ByteBuffer.wrap(this.gStatusBlkPtr.payload);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        statusDataBuff.length = buf.getInt();

        if (statusDataBuff.length > 0)
        {
            int cpt = controller.read(statusDataBuff,timeout);
            if (cpt < 0)
            {
                result.setValue(8);
                return result;
            }
        }

        UsbLog.writeToFile("<--executeWithOutput", 2);
        return result;
    }

    /**
     * Like executeWithOutput, but the input phase of executeWithInput runs only when
     * cmdDataBuff.length > 0; with empty input, the command is followed directly by the final
     * status.
     */
    public synchronized IddkResult executeWithInputOutput(short cmdOpcCode, int cmdDataSize, int statusDataSize, UsbDataObject cmdDataBuff, UsbDataObject statusDataBuff, int timeout)
    {
        IddkResult result = new IddkResult();
        
        result = sendCommand(cmdOpcCode, cmdDataSize, timeout);
        if (result.getValue() != 0)
            return result;
        if (cmdDataBuff.length > 0)
        {
            result = readStatus(cmdOpcCode, 0,  timeout);
            if (result.getValue() != 0)
                return result;

            int cpt = controller.write(cmdDataBuff, timeout);
            if (cpt < 0)
            {
                result.setValue(8);
                return result;
            }
            
            result = readStatus(cmdOpcCode, statusDataSize, timeout);
        } else
        {
            result = readStatus(cmdOpcCode, statusDataSize, timeout);
        }
            
        // As in executeWithOutput, these two statuses still go on to read output data.
        if ((result.getValue() != 0) && (result.getValue() != 12296) && (result.getValue() != 12295))
            return result;

        ByteBuffer buf = ByteBuffer.wrap(this.gStatusBlkPtr.payload);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Overwrites statusDataBuff.length, so its value on entry plays no part in the read.
        statusDataBuff.length = (int)buf.getInt();

        if (statusDataBuff.length > 0)
        {
            int cpt = controller.read(statusDataBuff,timeout);
            if (cpt < 0)
            {
                result.setValue(8);
                return result;
            }
        }

        return result;
    }

    /**
     * Sets the value that sendWakeupSignal compares against Iddk2000Apis.FW_VERSION_THAT_HAVE_PM
     * on later commands.
     */
    public void setFirmwareVersion(int version)
    {
        gFirmwareVersion = version;
    }
}
