package oracle.cloud.bots.mobile.core.internals;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import app.chat.core.ChatConnection;
import app.chat.core.ChatMessageHandler;
import app.chat.core.ListenerHolder;
import app.chat.core.MessageDispatcher;
import app.chat.core.ServerConfig;
import app.conversation.dao.ConversationRepository;

import okhttp3.OkHttpClient;

import oracle.cloud.bots.mobile.core.BotsCallback;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.ConnectionStatus;

/**
 * Bound service that owns the chat connection: init wires the connection, the dispatcher its
 * socket events go to (through the WebSocketForwarder the connection creates) and the message
 * handler with its conversation store, then opens the socket.
 */
public class BotsService extends Service {

    public final IBinder binder = new BotsBinder();
    public ChatConnection connection;
    public ChatMessageHandler messageHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The holder is the UI's; the host's listener comes later through setEventDelegate.
     */
    public void init(BotsConfiguration configuration, BotsCallback callback, ListenerHolder uiEventDelegate) {
        ServerConfig config = configuration.getServerConnectionConfig();
        connection = new ChatConnection();
        connection.context = getApplicationContext();
        connection.config = config;
        connection.callback = callback;
        connection.httpClient = new OkHttpClient();
        connection.uriBuilder = new Uri.Builder()
                .appendQueryParameter("channelId", config.channelId)
                .appendQueryParameter("userId", config.userId);
        MessageDispatcher dispatcher = new MessageDispatcher();
        dispatcher.connection = connection;
        connection.messageHandler = dispatcher;
        messageHandler = new ChatMessageHandler(connection, new ConversationRepository(getApplicationContext()), config.userId);
        messageHandler.uiListener = uiEventDelegate;
        dispatcher.sink = messageHandler;
        registerReceiver(connection, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        connection.setStatus(ConnectionStatus.CONNECTING);
        connection.connect();
    }

    public void setEventDelegate(ListenerHolder eventDelegate) {
        messageHandler.eventListener = eventDelegate;
    }

    /**
     * Closes the socket, stops listening for connectivity and stops the service.
     */
    public void destroy() {
        if (connection != null) {
            connection.close();
            unregisterReceiver(connection);
        }
        stopSelf();
    }

    public class BotsBinder extends Binder {
        public BotsService getService() {
            return BotsService.this;
        }
    }
}
