/*
 * Runs a FirmwareProc once on its own thread with an argument and device, tracked by a volatile
 * running flag that callers poll with isThreadRunning and clear with stopThread.
 */
package com.evbefen.firmware;

import com.evbefen.driver.UsbLog;
import com.evbefen.iddk.android.HIRICAMM;

public class FirmwareThread extends Thread 
{
    public static final int INFINITE = -1;
    private volatile boolean running = false;
    private FirmwareProc proc = null;
    private Object arg = null;
    private HIRICAMM mDevice = null;
    
    public FirmwareThread()
    {
        running = false;
    }

    /**
     * Waits up to 10 s for the thread; stopThread returns at once if the flag is already clear.
     */
    @Override
    protected void finalize()
    { 
        int timeout = 10 * 1000;
        stopThread(timeout);
    }
    
    public void run()
    {
        // Skips the call if stopThread cleared the flag before the thread began; the flag is
        // cleared after Invoke returns.
        if(proc != null && running == true)
        {
            proc.Invoke(arg, mDevice);
        }
        running = false;
    }
    
    public boolean isThreadRunning()
    {
        return running;
    }
    
    /**
     * Clears the flag, then joins, waiting without limit for INFINITE; clearing the flag does not
     * interrupt Invoke itself.
     */
    public void stopThread(int maxWaitTime)
    {
        if(running == false)
        {
            return;
        }
        running = false;
        try
        {
            if(maxWaitTime == INFINITE)
            {
                this.join();
            }else
            {
                this.join(maxWaitTime);
            }
        } catch (InterruptedException e)
        {
            e.printStackTrace();
            UsbLog.writeToFile("Capture thread exception !",2);
        }
    }
    
    public boolean startThread(FirmwareProc l_proc, Object arg, HIRICAMM f_device)
    {
        // running is set before start() so that run() sees it true. A Thread starts only once, so
        // a second call throws IllegalThreadStateException.
        running = false;
        proc = l_proc;
        this.arg = arg;
    	running = true;
    	mDevice = f_device;
        start();
        
        return true;  
    }
}
