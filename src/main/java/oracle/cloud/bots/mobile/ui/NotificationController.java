/*
 * Posts device notifications for chat messages. Each triggerNotification overload returns false
 * without posting when the bots configuration or the NotificationManager is missing, and the
 * Message overload also does so for a null message. Otherwise each one creates a high-importance
 * channel on API 26 and above, resolves the activity to open from a string resource with
 * ConversationActivity as the fallback, and posts through NotificationCompat under a new id. The
 * Message overload takes its text from buildNotificationText, which first offers the message to
 * any configured modifier delegate, and picks the large icon by the message's creator.
 */
package oracle.cloud.bots.mobile.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.payload.AttachmentMessagePayload;
import oracle.cloud.bots.mobile.core.payload.CardMessagePayload;
import oracle.cloud.bots.mobile.core.payload.ErrorMessagePayload;
import oracle.cloud.bots.mobile.core.payload.LocationMessagePayload;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.MessagePayload;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;
import oracle.cloud.bots.mobile.ui.util.ThemeUtils;

public class NotificationController {
 private static final String TAG = NotificationController.class.getSimpleName();
 /**
  * Pre-incremented before each notify and shared by both overloads, so ids start at 1 and each
  * post adds a new notification instead of replacing the last one.
  */
 private static int notificationId = 0;

    /**
     * Method that builds the notification text from the incoming message
     *
     * @param context the preferred context
     * @param message the incoming message
     * @return the notification text
     */
    private static String buildNotificationText(Context context, Message message) {
        String text = "";
        // A copy of the incoming message serves as the fallback. It is used when no delegate is
        // configured or when beforeNotification throws.
        Message modifiedMessage = new Message(message.getOriginalMessagePayload(),
                message.getPayload(), message.getCreator(), message.getCreatedDate());
        BotsConfiguration conf = Bots.getBotsConfiguration();
        if (conf != null && conf.getMessageModifierDelegate() != null) {
            try {
                modifiedMessage = conf.getMessageModifierDelegate().beforeNotification(message);
            } catch (Exception e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error in beforeNotification() delegate." + e.getMessage());
                }
            }
        }

        // A delegate that returns null produces empty notification text.
        if (modifiedMessage == null) {
            return text;
        }

        MessagePayload payload = modifiedMessage.getPayload();

        if (payload == null) {
            return text;
        }

        if (payload instanceof TextMessagePayload) {
            TextMessagePayload textPayload = (TextMessagePayload) payload;

            // Non-empty text is returned as it is. Empty text falls through to the type checks
            // below.
            if (!TextUtils.isEmpty(textPayload.getText())) {
                return textPayload.getText();
            }
        }

        // Every other payload becomes a format string filled with the customizer title, except an
        // error payload, which uses its own message.
        if (payload instanceof CardMessagePayload) {
            text = context.getResources().getString(R.string.odaas_notification_card_message, conf.getNotificationCustomizer().getTitle());
        } else if (payload instanceof AttachmentMessagePayload) {
            text = context.getResources().getString(R.string.odaas_notification_attachment_message, conf.getNotificationCustomizer().getTitle());
        } else if (payload instanceof ErrorMessagePayload) {
            text = ((ErrorMessagePayload) payload).getMessage();
        } else if (payload instanceof LocationMessagePayload) {
            text = context.getResources().getString(R.string.odaas_notification_location_message, conf.getNotificationCustomizer().getTitle());
        } else {
            text = context.getResources().getString(R.string.odaas_notification_fallback_message, conf.getNotificationCustomizer().getTitle());
        }

        return text;
    }


    /**
     * This method triggers notification on device.
     *
     * @param context the preferred context
     * @param title   the notification title.
     * @param text    the notification text
     * @return true is triggered successfully
     */
    public static boolean triggerNotification(Context context, @Nullable String title,
                                              @Nullable String text) {
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Bots.getBotsConfiguration() == null || manager == null) {
            return false;
        }

        BotsConfiguration conf = Bots.getBotsConfiguration();
        BotsConfiguration.NotificationCustomizer notificationCustomizer =
                conf.getNotificationCustomizer();

        // Notification channels exist only on API 26 and above. The channel is created on every
        // call, and creating one with an existing id does not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    notificationCustomizer.getChannelId(),
                    notificationCustomizer.getChannelName(),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(notificationCustomizer.getDescription());
            channel.enableLights(true);
            channel.setVibrationPattern(new long[]{1});
            manager.createNotificationChannel(channel);
        }

        // Get the intent from string resource
        String intentString = context.getResources().getString(R.string.odaas_notification_intent);
        //default intent will load the chat
        Class<?> intent = ConversationActivity.class;
        try {
            // The resource holds a class name. An unknown class keeps the ConversationActivity
            // default, and a class that is not an Activity is replaced by it below.
            intent = Class.forName(intentString);
        } catch (ClassNotFoundException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Unable to find specified intent: " + intentString + "." +
                        " Setting oracle.cloud.bots.mobile.ui.ConversationActivity as default");
            }
        }
        // Check if the Activity is an Activity class
        if (!Activity.class.isAssignableFrom(intent)) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Specified intent is not an activity: " + intentString + "." +
                        " Setting oracle.cloud.bots.mobile.ui.ConversationActivity as default");
            }
            intent = ConversationActivity.class;
        }
        // OPEN ACTIVITY
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, new Intent(context, intent), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, notificationCustomizer.getChannelId());

        builder
                .setContentText(text)
                .setContentTitle((title != null && !title.isEmpty()) ? title : notificationCustomizer.getTitle())
                .setSmallIcon(R.drawable.ic_odaas_notification_app_icon)
                .setColor(ContextCompat.getColor(context, R.color.odaas_primary_variant_dark))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT);
        // Set the Bot's avatar as large icon
        if (Bots.getBotsConfiguration().showBotAvatar()) {
            builder.setLargeIcon(ThemeUtils.getRoundedBitmap(context,
                    R.drawable.ic_odaas_bot_avatar));
        }
        manager.notify(++notificationId, builder.build());
        return true;
    }

    /**
     * This method triggers notification on device.
     *
     * @param context the preferred context
     * @return true is triggered successfully
     */
    public static boolean triggerNotification(Context context, Message message) {
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unlike the String overload, this one also rejects a null message before doing any other
        // work.
        if (message == null || Bots.getBotsConfiguration() == null || manager == null) {
            return false;
        }
        BotsConfiguration conf = Bots.getBotsConfiguration();
        BotsConfiguration.NotificationCustomizer notificationCustomizer =
                conf.getNotificationCustomizer();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationCustomizer.getChannelId(),
                    notificationCustomizer.getChannelName(), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(notificationCustomizer.getDescription());
            channel.enableLights(true);
            channel.setVibrationPattern(new long[]{1});
            manager.createNotificationChannel(channel);
        }

        // Get the intent from string resource
        String intentString = context.getResources().getString(R.string.odaas_notification_intent);
        //default intent will load the chat
        Class<?> intent = ConversationActivity.class;
        try {
            intent = Class.forName(intentString);
        } catch (ClassNotFoundException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Unable to find specified intent: " + intentString + "." +
                        " Setting oracle.cloud.bots.mobile.ui.ConversationActivity as default");
            }
        }
        // Check if the Activity is an Activity class
        if (!Activity.class.isAssignableFrom(intent)) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Specified intent is not an activity: " + intentString + "." +
                        " Setting oracle.cloud.bots.mobile.ui.ConversationActivity as default");
            }
            intent = ConversationActivity.class;
        }
        // OPEN ACTIVITY
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, new Intent(context, intent), PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                notificationCustomizer.getChannelId());

        builder
                .setContentText(buildNotificationText(context, message))
                .setContentTitle(notificationCustomizer.getTitle())
                .setSmallIcon(R.drawable.ic_odaas_notification_app_icon)
                .setColor(ContextCompat.getColor(context, R.color.odaas_primary_variant_dark))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT);

        // Set the Bot's avatar as large icon
        if (Bots.getBotsConfiguration().showBotAvatar()) {
            // A creator of exactly "AGENT" gets the agent avatar. Any other creator, including
            // null, which the equals call on the literal handles, gets the bot avatar.
            if ("AGENT".equals(message.getCreator())) {
                builder.setLargeIcon(ThemeUtils.getRoundedBitmap(context,
                        R.drawable.ic_odaas_agent_avatar));
            } else {
                builder.setLargeIcon(ThemeUtils.getRoundedBitmap(context,
                        R.drawable.ic_odaas_bot_avatar));
            }
        }
        manager.notify(++notificationId, builder.build());
        return true;
    }
}
