/*
 * Static logging helpers: writeToLogCat sends to the Android log, writeToFile appends a
 * time-stamped line to a per-day file under external storage, and clearFile empties that day's
 * file. None of them writes anything until enableLog() sets the shared flag, and writeToFile also
 * filters each message by a level mask.
 */
package com.evbefen.driver;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class UsbLog {

	/**
	 * Bit flags: a message is written when its level shares a bit with logLevel, or when logLevel
	 * is LEVEL_ALL.
	 */
	public static final int LEVEL_ALL = 0x00;
	public static final int LEVEL_DRIVER = 0x01;
	public static final int LEVEL_FIRMWARE = 0x02;
	public static final int LEVEL_IDDK = 0x04;
	public static final int LEVEL_APPLICATION = 0x08;

	public static final String TAG = "USB Controller";

	/**
	 * With this default, a LEVEL_DRIVER message gives 0x01 & 0x08 == 0 and is dropped.
	 */
	static int logLevel = LEVEL_APPLICATION;

	public static boolean enableLog = false;
	
	public static void writeToLogCat(Object anything) {
		if (enableLog) {
			Log.d(TAG, "-->"+anything+"<--");
		}
	}

	public static void writeToFile(Object anything, int level) {
		if (enableLog) {
			if (logLevel == UsbLog.LEVEL_ALL || (level & logLevel) != 0) {
				Calendar cal = Calendar.getInstance(); 
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int mon = cal.get(Calendar.MONTH);
				int year = cal.get(Calendar.YEAR);
				// HOUR is the 12-hour field, and MONTH counts from 0, so the first month appears
				// as 0 in the file name.
				int hour = cal.get(Calendar.HOUR);
				int minute = cal.get(Calendar.MINUTE);
				int second = cal.get(Calendar.SECOND);
				String logPath = Environment.getExternalStorageDirectory().getPath() + "/evbefen/logs/";
				String logFile = logPath + "Log_" + day + "_"  + mon + "_"  + year + ".txt";
				File folderLog = new File(logPath);
				if(!folderLog.exists())
				{
					UsbLog.writeToLogCat("LOG_PATH not existed !");
					if(folderLog.mkdirs())
						UsbLog.writeToLogCat("Create log directory ok !");
					else
					{
						UsbLog.writeToLogCat("Failed to create log directory !");
						return;
					}
				}
				try
				{
					File file = new File(logFile);
					if(!file.exists())
					{
						if(!file.createNewFile())
							UsbLog.writeToLogCat("Cannot reate file!");
						
					}
					// Opened in append mode, so each call adds one line after what the day's file
					// already holds.
					FileOutputStream fileout = new FileOutputStream(file, true);
					try
					{
						OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
						outputWriter.append(hour +":"+minute+":"+second+":" + anything +"\n");
						
						outputWriter.close();
					}
					finally
					{
						fileout.close();
					}
					
				}
				catch(Exception ex)
				{
					UsbLog.writeToLogCat("Failed to create log file !");
				}
			}
		}
	}
	
	/**
	 * Truncates the current day's file to zero length by opening it without append; does nothing
	 * when the folder or the file is missing.
	 */
	public static void clearFile() {
		if (enableLog) {
			Calendar cal = Calendar.getInstance(); 
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int mon = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);
			String logPath = Environment.getExternalStorageDirectory().getPath() + "/evbefen/logs/";
			String logFile = logPath + "Log_" + day + "_"  + mon + "_"  + year + ".txt";
			File folderLog = new File(logPath);
			UsbLog.writeToLogCat(logPath);
			if(folderLog.exists())
			{
				try
				{
					File file = new File(logFile);
					UsbLog.writeToLogCat(logFile);
					if(file.exists())
					{
						FileOutputStream fileout = new FileOutputStream(file, false);
						OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
						
						outputWriter.close();
						fileout.close();
						UsbLog.writeToLogCat("Clear log file successfully!");
					}
				}
				catch(Exception ex)
				{
					UsbLog.writeToLogCat("Failed to clear log file !");
				}
			}
		}
	}
	
	public static void disableLog() {
			enableLog = false;
	}
	
	public static void enableLog() {
		enableLog = true;
	}

}
