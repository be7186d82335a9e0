package oracle.cloud.bots.mobile.ui;

import static oracle.cloud.bots.mobile.BotsHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.find;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.Bots;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7: the chat screen as a user drives it against the chat-bot server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h1200dp")
public class ChatScreenTest {

    @After
    public void tearDown() {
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
}
