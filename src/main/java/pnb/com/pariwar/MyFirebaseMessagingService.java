/*
 * Turns incoming push data messages into device notifications. onMessageReceived ignores null
 * messages and those with an empty data map, drops data without an id, and passes id, type, title
 * and body to showNotification, which builds a new NotificationUtils per message. Errors there are
 * logged and swallowed, so one bad message does not stop the service.
 */
package pnb.com.pariwar;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMessagingService";

	private NotificationUtils notificationUtils;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		if (remoteMessage == null)
			return;

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {

			// Every data message must carry an "id" key; one without it is dropped.
			String messageId = remoteMessage.getData().get("id");
			if (messageId == null)
				return;
			// Title, body and type may be absent; they are passed on as null.
			String title = remoteMessage.getData().get("title");
			String message = remoteMessage.getData().get("body");
			String type = remoteMessage.getData().get("type");

			Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

			try {
				showNotification(messageId,type,title,message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showNotification(String id,String type,String title,String body) {
			try {
				notificationUtils = new NotificationUtils(getApplicationContext());
				notificationUtils.showNotificationMessage(id, type, title, body, null);
			} catch (Exception e) {
				Log.e(TAG,"Exception: "+e.getMessage());
			}
	}


}
