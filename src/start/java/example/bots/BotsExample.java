/*
 * Drives the chat-bot SDK against a local server inside Robolectric. It starts that server and
 * initialises Bots with its address, waits for the connection and sends one message. It then waits
 * for the bot's reply, prints it, opens the chat screen and saves a picture of it. Bots.destroy
 * runs only when every earlier step succeeded.
 */
package example.bots;

import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.await;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import botstub.BotServer;
import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.ConnectionStatus;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's example: start the stand-in, initialise the SDK, send, print the answer, show the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BotsExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String chatServer = BotServer.start(); // the chat-bot server stand-in: "bots.example:port"
        // Robolectric binds only a service it is handed: BotsService, as Android would create it.
        BotsHost.bindable();

        BotsConfiguration configuration = new BotsConfiguration.BotsConfigurationBuilder(chatServer, false, app)
                .channelId("example-channel").userId("example-user").build();
        Bots.init(app, configuration);
        // await polls the condition, so the message is sent only once the status reads CONNECTED.
        await(() -> Bots.getConnectionStatus() == ConnectionStatus.CONNECTED);

        Bots.sendMessage("Hello, bot");
        List<Message> history = Bots.getAllConversations();
        // The lambda rereads the same list object fetched once above, so the wait ends when that
        // list's last entry has creator BOT.
        await(() -> "BOT".equals(history.get(history.size() - 1).getCreator()));
        // The cast assumes the reply carries a text payload.
        System.out.println("bot: " + ((TextMessagePayload) history.get(history.size() - 1).getPayload()).getText());

        View screen = BotsHost.openChat().get().getWindow().getDecorView(); // as ConversationActivity.show(app) starts it
        // Running the queued main-thread work lays out the chat window first; drawn before that,
        // its width and height could be 0, and createBitmap rejects a zero size.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/bots-chat.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("chat screen: target/bots-chat.png");
        Bots.destroy();
    }
}
