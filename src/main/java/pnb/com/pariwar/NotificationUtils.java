/*
 * Stores pushed messages as a JSON array in a private preferences file and posts each one as a
 * status-bar notification; NotificationActivity reads the same array through getNotifications.
 * showNotificationMessage rewrites the whole array on each call, so both methods rely on the text
 * under KEY_NOTIFICATIONS staying valid JSON.
 */
package pnb.com.pariwar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the pushed messages for NotificationActivity and shows each one in the status bar.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "notifications";
    private static final String KEY_NOTIFICATIONS = "notifications";

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * Stores the message under its id (replacing one with the same id) and posts it. A tap opens
     * intent, or NotificationActivity when intent is null.
     */
    public void showNotificationMessage(String id, String type, String title, String message, Intent intent)
            throws JSONException {
        // The new message goes first and older ones follow unless they share its id. For example,
        // stored [B, A] plus a new A gives [A, B], which keeps the list newest first with one
        // entry per id.
        JSONArray stored = getNotifications();
        JSONArray updated = new JSONArray();
        updated.put(new JSONObject().put("id", id).put("type", type).put("title", title).put("body", message));
        for (int i = 0; i < stored.length(); i++) {
            if (!id.equals(stored.getJSONObject(i).getString("id"))) {
                updated.put(stored.getJSONObject(i));
            }
        }
        preferences().edit().putString(KEY_NOTIFICATIONS, updated.toString()).apply();

        Intent target = intent != null ? intent : new Intent(context, NotificationActivity.class);
        // NEW_TASK lets a non-activity context start the screen; the flags are added to the
        // caller's own Intent object when one is passed.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the id's hash as the request code gives each id its own PendingIntent, and
        // UPDATE_CURRENT makes a repeat of the same id replace the earlier intent's extras. Newer
        // Android versions require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id.hashCode(), target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8, and creating an existing channel again does not
        // reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Using the same hash as the notification id makes a repeated id update the notification
        // already shown instead of adding another.
        manager.notify(id.hashCode(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * The stored messages, newest first, each with id, type, title and body.
     */
    public JSONArray getNotifications() throws JSONException {
        // Defaults to "[]" so that an empty store yields an empty array, not an exception.
        return new JSONArray(preferences().getString(KEY_NOTIFICATIONS, "[]"));
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
    }
}
