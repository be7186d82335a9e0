/*
 * Posts a single status-bar notice for the USB camera driver through one process-wide instance.
 * getInstance creates it on first use under a lock and keeps the application context, so later
 * callers share that instance whatever context they pass. From API level O on, each post first
 * registers a low-importance channel, and every post uses the same notification id.
 */
package com.evbefen.driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Posts the driver's status-bar notice (for example when a camera connects). One instance per
 * process; each new message replaces the last.
 */
public class UsbNotification {

	private static final String CHANNEL_ID = "usb_camera";
	private static final int NOTIFICATION_ID = 0x1F63;
	private static UsbNotification instance = null;

	private final Context context;

	private UsbNotification(Context context) {
		// Keeping the application context stops the singleton from holding an activity; when there
		// is none, the given context is used.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Synchronized so that two first calls cannot each create an instance.
	 */
	public static synchronized UsbNotification getInstance(Context context) {
		if (instance == null) {
			instance = new UsbNotification(context);
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public void createNotification(String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Recreating a channel that already exists does not duplicate it, so registering on
			// every call is harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "USB camera",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// setAutoCancel removes the notice when the user taps it.
		builder.setSmallIcon(android.R.drawable.stat_notify_sdcard_usb).setContentTitle("USB camera")
				.setContentText(message).setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
