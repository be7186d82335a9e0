package oracle.cloud.bots.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;


import java.net.ServerSocket;
import java.net.Socket;

import oracle.cloud.bots.mobile.core.internals.BotsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Bots.init binds BotsService, whose connection then opens a socket to the configured chat host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BotsInitTest {

    @Test
    public void initBindsServiceAndConnectsToTheConfiguredHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BotsService service = Robolectric.setupService(BotsService.class);
        // Robolectric hands a binding the binder it is given: the service's own.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BotsService.class), service.onBind(new Intent()));
        try (ServerSocket chatServer = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            chatServer.setSoTimeout(10000);
            BotsConfiguration configuration = new BotsConfiguration.BotsConfigurationBuilder(
                    "127.0.0.1:" + chatServer.getLocalPort(), false, app).channelId("channel-1").userId("user-1").build();

            Bots.init(app, configuration);
            ShadowLooper.idleMainLooper();

            assertSame(service, Bots.sdkInstance.connector.botsService);
            assertSame(ConnectionStatus.CONNECTING, Bots.getConnectionStatus());
            try (Socket attempt = chatServer.accept()) {
                // A TLS handshake record: the socket is wss://.
                assertEquals(0x16, attempt.getInputStream().read());
            }
            assertEquals("wss://127.0.0.1:" + chatServer.getLocalPort()
                    + "/chat/v1/chats/sockets/androidsdk?channelId=channel-1&userId=user-1", service.connection.url);
        }
    }
}
