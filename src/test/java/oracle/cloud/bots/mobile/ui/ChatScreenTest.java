package oracle.cloud.bots.mobile.ui;

import static oracle.cloud.bots.mobile.BotsHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.find;
import static pnb.com.pariwar.SignIn.touch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.Bots;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The chat screen as a user drives it against the chat-bot server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h1200dp")
public class ChatScreenTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        BotsHost.destroy();
    }

    @Test
    public void chatOnTheScreen() throws Exception {
        BotsHost.init(BotsHost.builder("user-screen").enableClearMessage(true).build());
        ActivityController<ConversationActivity> controller = BotsHost.openChat();
        ConversationActivity screen = controller.get();
        TextView status = screen.findViewById(R.id.odaas_toolbar_connection_status);

        // Typed and sent from the footer; the bot's card drawn with its actions.
        type(screen, "cards tea, coffee");
        await(() -> find(screen, "Card 2 of 2", true));
        assertNotNull(find(screen, "cards tea, coffee", true));
        assertNotNull(find(screen, "coffee", true));
        assertEquals("", ((TextView) screen.findViewById(R.id.odaas_footer_input)).getText().toString());
        // The typing indicator went when the answer came.
        await(() -> status.getVisibility() == View.GONE);

        // A card's link opens its page; its postback button answers the bot.
        click(find(screen, "Open", true));
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("/items/tea"));
        click(find(screen, "Pick coffee", true));
        await(() -> find(screen, "You picked coffee (Pick coffee)", true));

        // A postback button under a text answer.
        type(screen, "choose yes, no");
        click(await(() -> find(screen, "Pick no", true)));
        await(() -> find(screen, "You picked no (Pick no)", true));

        // The typing indicator a host shows.
        await(() -> status.getVisibility() == View.GONE);
        ConversationActivity.showTypingIndicator();
        await(() -> status.isShown() && "Responding…".contentEquals(status.getText()));

        // Clearing the history from the header.
        screen.findViewById(R.id.odaas_toolbar_button_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> find(screen, "You picked no (Pick no)", true) == null);
        assertNull(find(screen, "cards tea, coffee", true));
        assertEquals(0, Bots.getAllConversations().size());

        // A message that comes while the screen is paused is notified.
        controller.pause();
        Bots.sendMessage("while away");
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = await(() -> shadowOf(notifications).getAllNotifications().isEmpty() ? null
                : shadowOf(notifications).getAllNotifications().get(0));
        assertEquals("You said: while away", shadowOf(notification).getContentText().toString());
    }

    /**
     * The footer's mic, touched as a finger does: while recording, the words heard show in place
     * of the input row, with the level bars under them, and the mic stays to stop with; the words
     * are then sent.
     */
    @Test
    public void speechFromTheFooterMic() throws Exception {
        ShadowAudioRecord.setSource(BotsHost.tone(440));
        BotsHost.Events events = BotsHost.init(BotsHost.builder("user-screen-mic").enableSpeechRecognition(true).build());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConversationActivity screen = BotsHost.openChat().get();

        touch(screen.findViewById(R.id.odaas_button_send));
        TextView words = screen.findViewById(R.id.odaas_user_speech_message);
        await(() -> words.isShown() && words.length() > 0);
        assertFalse(screen.findViewById(R.id.odaas_footer_input).isShown());
        // The level bars are drawn under the words heard, not over them.
        View bars = screen.findViewById(R.id.odaas_speech_visualizer_layout);
        await(() -> bars.isShown() && !bars.isLayoutRequested());
        assertTrue(words.getHeight() > 0 && bars.getTop() >= words.getBottom());
        touch(screen.findViewById(R.id.odaas_button_send));
        // The screen sends the last words heard 200 ms after they come.
        String sent = BotsHost.text(await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return events.sent.isEmpty() ? null : events.sent.get(0);
        }));
        await(() -> find(screen, "You said: " + sent, true));
        assertTrue(screen.findViewById(R.id.odaas_footer_input).isShown());
        assertFalse(Bots.isRecording());
    }

    /** Silence from the footer mic shows no words while it is heard, then that speech could not be recognized. */
    @Test
    public void silenceFromTheFooterMicIsNotRecognized() throws Exception {
        ShadowAudioRecord.setSource(BotsHost.tone(0));
        BotsHost.init(BotsHost.builder("user-screen-silence").enableSpeechRecognition(true).build());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConversationActivity screen = BotsHost.openChat().get();

        touch(screen.findViewById(R.id.odaas_button_send));
        TextView words = screen.findViewById(R.id.odaas_user_speech_message);
        long heard = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > heard);
        assertEquals("", words.getText().toString());
        touch(screen.findViewById(R.id.odaas_button_send));
        await(() -> find(screen, screen.getString(R.string.odaas_error_in_speech_recognition), true));
        assertFalse(Bots.isRecording());
    }
}
