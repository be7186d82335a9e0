package oracle.cloud.bots.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.await;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import botstub.BotServer;
import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.ConnectionStatus;
import oracle.cloud.bots.mobile.core.EventListener;
import oracle.cloud.bots.mobile.core.internals.BotsService;
import oracle.cloud.bots.mobile.core.internals.Dao.ConversationDatabase;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;
import oracle.cloud.bots.mobile.ui.ConversationActivity;
import oracle.cloud.bots.mobile.ui.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Does a host app's part for the chat-bot SDK tests: starts the chat-bot server stand-in, lets
 * Bots.init bind BotsService (Robolectric binds only services it is handed) and listens to events.
 */
public final class BotsHost {

    private BotsHost() {
    }

    /** The SDK's events, as a host's EventListener gets them. */
    public static final class Events implements EventListener {
        public final List<Message> received = new CopyOnWriteArrayList<>();
        public final List<Message> sent = new CopyOnWriteArrayList<>();
        public final List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        public volatile int attachments;

        @Override
        public void onAttachmentComplete() {
            attachments++;
        }

        @Override
        public void onMessageReceived(Message message) {
            received.add(message);
        }

        @Override
        public void onMessageSent(Message message) {
            sent.add(message);
        }

        @Override
        public void onStatusChange(ConnectionStatus status) {
            statuses.add(status);
        }

        /** The next message received after the first n. */
        public Message answer(int n) {
            return await(() -> received.size() > n ? received.get(n) : null);
        }
    }

    /** Starts the stand-in; gives the chat server URL ("bots.example:port"). */
    public static String server() throws Exception {
        return BotServer.start();
    }

    /** A builder for the stand-in without a token, for a user and channel of the test's own. */
    public static BotsConfiguration.BotsConfigurationBuilder builder(String userId) throws Exception {
        return new BotsConfiguration.BotsConfigurationBuilder(server(), false, RuntimeEnvironment.getApplication())
                .channelId("channel-" + userId).userId(userId);
    }

    /** Lets the next bindService to BotsService reach a created service. */
    public static BotsService bindable() {
        Application app = RuntimeEnvironment.getApplication();
        BotsService service = Robolectric.setupService(BotsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BotsService.class), service.onBind(new Intent()));
        return service;
    }

    /** Bots.init with the configuration, an event listener set, once the chat socket is open. */
    public static Events init(BotsConfiguration configuration) throws Exception {
        bindable();
        Bots.init(RuntimeEnvironment.getApplication(), configuration);
        await(() -> Bots.sdkInstance.connector.botsService);
        Events events = new Events();
        Bots.setEventListener(events);
        await(() -> Bots.getConnectionStatus() == ConnectionStatus.CONNECTED);
        return events;
    }

    /** Releases the SDK and its database, so the next test starts afresh. */
    public static void destroy() {
        if (Bots.isInitialized()) {
            Bots.destroy();
        }
        ConversationDatabase.instance = null;
    }

    /** A token as the host's provider would give it (parts in the URL-safe alphabet), with a name and the SDK's claims. */
    public static String token(String name, String channelId, String userId, long expirySeconds) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(("{\"name\":\"" + name + "\",\"channelId\":\"" + channelId + "\",\"userId\":\"" + userId
                        + "\",\"exp\":" + expirySeconds + "}").getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
    }

    public static String text(Message message) {
        return ((TextMessagePayload) message.getPayload()).getText();
    }

    /** A microphone that hears a tone of that pitch (0: silence), as fast as it comes (16000 samples a second). */
    public static ShadowAudioRecord.AudioRecordSource tone(int hertz) {
        final long[] read = {0};
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInShorts * 1000L / 16000);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < sizeInShorts; i++, read[0]++) {
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * hertz * read[0] / 16000.0));
                }
                return sizeInShorts;
            }
        };
    }

    /** The chat screen as ConversationActivity.show starts it. */
    public static ActivityController<ConversationActivity> openChat() {
        Application app = RuntimeEnvironment.getApplication();
        ConversationActivity.show(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup();
    }

    /** Types text in the chat screen's footer and taps send. */
    public static void type(ConversationActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.odaas_footer_input)).setText(text);
        screen.findViewById(R.id.odaas_button_send).performClick();
    }
}
