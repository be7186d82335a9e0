/*
 * Covers the SDK's start-up paths against the chat-bot server. Without a token, the builder makes
 * up a user id, the init callback reports the connection, the socket URL is built from server,
 * channel and user, and destroy disconnects and closes the socket. With a token provider, the
 * token's channel, user and expiry replace the builder's values, and a message round trip shows
 * the server accepted the connection.
 */
package oracle.cloud.bots.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pnb.com.pariwar.SignIn.await;

import android.app.Application;

import java.util.Date;

import app.chat.core.ServerConfig;
import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.internals.BotsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A host configures the SDK (with and without an auth-token provider), Bots.init binds
 * BotsService, whose socket connects to the chat-bot server stand-in, and destroy releases it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BotsInitTest {

    @After
    public void tearDown() {
        BotsHost.destroy();
    }

    @Test
    public void initConnectsWithoutTokenAndDestroyReleases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No user id: the builder makes one up.
        BotsConfiguration configuration = new BotsConfiguration.BotsConfigurationBuilder(BotsHost.server(), false, app)
                .channelId("channel-1").build();
        String userId = configuration.getServerConnectionConfig().userId;
        // Only the length of the generated id is checked: 36 characters.
        assertEquals(36, userId.length());
        assertFalse(Bots.isInitialized());

        // Must run before Bots.init, because Robolectric completes a bindService only to a service
        // registered for it beforehand.
        BotsService service = BotsHost.bindable();
        final BotsCallback.Response[] connected = new BotsCallback.Response[1];
        Bots.init(app, configuration, new BotsCallback() {
            @Override
            public void onSuccess(Response response) {
                connected[0] = response;
            }

            @Override
            public void onFailure(Response response) {
            }
        });
        assertTrue(Bots.isInitialized());
        // The callback's response arrives later, so await polls until one is set, and its status
        // code must be 201.
        assertEquals(201, await(() -> connected[0]).getStatusCode());
        assertSame(ConnectionStatus.CONNECTED, Bots.getConnectionStatus());
        assertEquals("wss://" + BotsHost.server() + "/chat/v1/chats/sockets/androidsdk?channelId=channel-1&userId=" + userId,
                service.connection.url);

        Bots.destroy();
        assertFalse(Bots.isInitialized());
        assertSame(ConnectionStatus.DISCONNECTED, Bots.getConnectionStatus());
        // send returning false shows that destroy closed the socket itself, not just the reported
        // status.
        assertFalse(service.connection.webSocket.send("after destroy"));
    }

    @Test
    public void initWithTokenProviderTakesTheTokensClaims() throws Exception {
        // The expiry is in epoch seconds, one hour ahead; the configuration holds it as a Date,
        // hence the multiplication by 1000 in the check below.
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        String token = BotsHost.token("पिहू", "channel-2", "user-2", expiry); // the payload encodes to "_"
        // The channel set here is replaced by the token's channel claim, as the assertions that
        // follow show.
        BotsConfiguration configuration = new BotsConfiguration.BotsConfigurationBuilder(BotsHost.server(),
                RuntimeEnvironment.getApplication()).channelId("set-but-overwritten").authTokenProvider(() -> token).build();
        ServerConfig server = configuration.getServerConnectionConfig();
        assertEquals("channel-2", server.channelId);
        assertEquals("user-2", server.userId);
        assertEquals(new Date(expiry * 1000), server.expiryDate);

        BotsHost.Events events = BotsHost.init(configuration);
        assertSame(ConnectionStatus.CONNECTED, Bots.getConnectionStatus());
        // The stand-in refuses a socket whose bearer token names another user; this one is answered.
        Bots.sendMessage("hello");
        assertEquals("You said: hello", BotsHost.text(events.answer(0)));
    }
}
