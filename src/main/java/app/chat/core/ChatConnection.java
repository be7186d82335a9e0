/*
 * Keeps the one websocket link to the chat server and its connection status. connect() builds the
 * wss URL from the server config, adds a bearer token when the config is secure, and opens the
 * socket through OkHttp with a WebSocketForwarder that passes socket events to
 * MessageDispatcher.onEvent. That dispatcher calls back into setStatus and handleFailure, which in
 * turn call connect() again, so the two classes share the fields below. As a BroadcastReceiver it
 * also restarts the link when the network returns. context, config, uriBuilder, httpClient and
 * messageHandler are used without null checks, so they must be set before connect() or onReceive
 * runs.
 */
package app.chat.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import app.auth.JwtUtils;
import app.websocket.bridge.WebSocketForwarder;

import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;

import oracle.cloud.bots.mobile.core.BotsCallback;
import oracle.cloud.bots.mobile.core.ConnectionStatus;
import oracle.cloud.bots.mobile.core.payload.FileWrapper;

public class ChatConnection extends BroadcastReceiver implements MessageDispatcher.ConnectionHost {

    public static final String TAG = "e";
    /**
     * One shared instance, created when the class loads; its configuration fields are filled in
     * from outside before it is used.
     */
    public static ChatConnection instance = new ChatConnection();
    /**
     * Counts reconnection tries in the current retry run; MessageDispatcher sets it back to 0 on
     * CONNECTED, and handleFailure stops retrying once it reaches config.retryLimit.
     */
    public int reconnectAttempts = 0;
    public String url;
    public WebSocket webSocket;
    public OkHttpClient httpClient;
    public ConnectionStatus status;
    /**
     * The ReconnectTask posted when a retry run starts; a successful connect removes it from the
     * handler so it cannot end a later run early.
     */
    public Runnable reconnectTask;
    public MessageDispatcher messageHandler;
    /**
     * Reused on every connect(): encodedPath replaces only the path, so any query parameters set
     * on it earlier stay in each URL.
     */
    public Uri.Builder uriBuilder;
    public Context context;
    public BotsCallback callback;
    public ServerConfig config;
    /**
     * True while a retry run is open; ReconnectTask clears it after config.connectTimeoutMs, and a
     * CONNECTED event clears it too.
     */
    public boolean reconnecting;
    /**
     * Set by close(); once true, FAILED and DISCONNECTED events in MessageDispatcher no longer
     * start a reconnection.
     */
    public boolean closing;

    public Handler handler;
    /**
     * Makes MessageDispatcher send the user profile and the hidden first message only on the first
     * CONNECTED event, not on reconnects.
     */
    public boolean firstConnect;

    public ChatConnection() {
        // A Handler built with no Looper binds to the looper of the thread running this
        // constructor, so ReconnectTask runs on that thread.
        handler = new Handler();
        firstConnect = true;
    }

    /**
     * Static setter used by ReconnectTask to end a retry run; returns the value it stored.
     */
    public static boolean setReconnecting(ChatConnection connection, boolean reconnecting) {
        connection.reconnecting = reconnecting;
        return reconnecting;
    }

    /**
     * Reads the stored context, so it needs context to be set first.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Establish a websocket connection to the chatServer service host.
     */
    public final void connect() {
        // Offline, no socket is opened: the status becomes DISCONNECTED and the callback gets code
        // 12163. onReceive then calls connect() again once the network is back.
        if (isNetworkAvailable()) {
            final String scheme = "wss://";
            // The whole address, scheme and host included, is written as the encoded path, so the
            // fixed socket path is appended straight after config.host.
            final Uri uri = uriBuilder.encodedPath(scheme.concat(config.host).concat("/chat/v1/chats/sockets/androidsdk")).build();
            url = uri.toString();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Initiating websocket connection to server. URL: " + url);
            }
            Request.Builder requestBuilder = new Request.Builder().url(url);
            if (config.secure) {
                // The token is refreshed only when isTokenValid() returns true; the header always
                // carries config.accessToken as it stands after that call.
                if (JwtUtils.isTokenValid()) {
                    JwtUtils.refreshAuthToken();
                }
                requestBuilder.addHeader("Authorization", "Bearer " + config.accessToken);
            }
            Request request = requestBuilder.build();

            // Forwards websocket events to the message dispatcher
            WebSocketForwarder webSocketForwarder = new WebSocketForwarder(messageHandler);
            // Returns at once; the open, failure and close of the socket reach MessageDispatcher
            // later through the forwarder.
            webSocket = httpClient.newWebSocket(request, webSocketForwarder);
        } else {
            setStatus(ConnectionStatus.DISCONNECTED);
            if (callback != null) {
                callback.onFailure(new BotsCallback.Response(12163, "Unable to connect to chat server. Please check your internet connectivity."));
            }
        }
    }

    /**
     * True while the socket is open, so messages can be sent and received.
     */
    public boolean isReady() {
        return status == ConnectionStatus.CONNECTED;
    }

    /**
     * True while the socket is open or being opened.
     */
    public boolean isActive() {
        return status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING;
    }

    /**
     * Posts the file as multipart form data to the chat server's attachment endpoint, with the
     * same channel and user query as the socket. The answer goes to a {@link FileUploadCallback}.
     */
    public void uploadAttachment(FileWrapper file) {
        // The query parameters are added first and the path set last; encodedPath does not clear
        // them, so the upload URL carries the same channel and user as the socket.
        String url = new Uri.Builder().appendQueryParameter("channelId", config.channelId)
                .appendQueryParameter("userId", config.userId)
                .encodedPath("https://".concat(config.host).concat("/chat/v1/attachments")).build().toString();
        // The MIME type is guessed from the file name's extension; when none is known it is null
        // and the part is sent as application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody fileBody = RequestBody.create(MediaType.parse(contentType != null ? contentType : "application/octet-stream"), file.getData());
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("attachment", file.getName(), fileBody).build();
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        if (config.secure) {
            if (JwtUtils.isTokenValid()) {
                JwtUtils.refreshAuthToken();
            }
            requestBuilder.addHeader("Authorization", "Bearer " + config.accessToken);
        }
        // The call runs on an OkHttp thread; FileUploadCallback moves the result onto the main
        // thread.
        httpClient.newCall(requestBuilder.build()).enqueue(new FileUploadCallback(this, file));
    }

    /**
     * Uses {@link ConnectivityManager} to get current status of internet connectivity.
     *
     * @param context All Context information.
     * @param intent  This intent contains information about network status change.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the context passed with the broadcast, not the stored field.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = netInfo != null && netInfo.isConnected();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Network connectivity changed to :" + connected);
        }
        // Reconnects only from DISCONNECTED, so a network change while CONNECTING or CONNECTED
        // does not open a second socket.
        if (connected && ConnectionStatus.DISCONNECTED.equals(status)) {
            setStatus(ConnectionStatus.CONNECTING);
            connect();
        }
        // Losing the network sets DISCONNECTED at once, without waiting for the socket to report a
        // close.
        if (!connected) {
            setStatus(ConnectionStatus.DISCONNECTED);
        }
    }

    /**
     * Closes the websocket connection to the chatServer service host
     */
    public void close() {
        // The flag is set before closing so that the DISCONNECTED event the close causes does not
        // start a reconnection. If the status is not CONNECTED, the flag is still set but the
        // socket is left as it is.
        closing = true;
        if (this.status == ConnectionStatus.CONNECTED) {
            if (webSocket != null) {
                // 1000 is the websocket normal-closure code.
                webSocket.close(1000, "Close");
            }
        }
    }

    /**
     * Reconnects websocket if connection is lost due to some failure.
     * The method checks for {@link ServerConfig#retryLimit},
     * if retry attempts havn't reached the limit, it waits for {@link ServerConfig#pollIntervalMs}
     * and tries to establish websocket connection again.
     */
    public final void handleFailure(int code, String reason) {
        // The first failure opens a retry run and posts a ReconnectTask that ends it after
        // connectTimeoutMs. Later failures in the same run do not post another task.
        if (this.reconnectAttempts == 0 && !reconnecting) {
            reconnecting = true;
            reconnectTask = new ReconnectTask(this);
            handler.postDelayed(this.reconnectTask, this.config.connectTimeoutMs);
        }
        // The body ends in a return, so each call makes at most one try, after blocking the
        // calling thread for pollIntervalMs. Later tries come from the next FAILED or DISCONNECTED
        // event calling this again. With retryLimit 3, tries 0, 1 and 2 run, and the fourth
        // failure falls through to DISCONNECTED and callback.onFailure.
        while (this.reconnectAttempts < this.config.retryLimit && reconnecting) {
            try {
                Thread.sleep(this.config.pollIntervalMs);
            } catch (InterruptedException ie) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error while waiting to reconnect to chat server", ie);
                }
            }
            // If the run ended while sleeping, no connect is made and the method returns without
            // reporting a failure.
            if (reconnecting) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Reconnection attempt " + this.reconnectAttempts);
                }
                setStatus(ConnectionStatus.CONNECTING);
                connect();
                this.reconnectAttempts++;
            }
            return;
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Reconnection attempts limit reached");
        }
        // Reached when the try count has hit the limit or no retry run is open; code and reason
        // come from the last socket event.
        setStatus(ConnectionStatus.DISCONNECTED);
        if (callback != null) {
            callback.onFailure(new BotsCallback.Response(code, reason));
        }
    }

    /**
     * Update current connection status and notify registered listeners about it.
     *
     * @param status The new connection status.
     */
    public final void setStatus(ConnectionStatus status) {
        // An unchanged status notifies no one, so listeners see each change only once.
        if (this.status != status) {
            this.status = status;
            // The sink is cast to ChatMessageHandler; both the event listener and the UI listener
            // get the new status.
            ChatMessageHandler handler = (ChatMessageHandler) messageHandler.sink;
            if (handler.eventListener != null && handler.eventListener.listener != null) {
                handler.eventListener.listener.onStatusChange(status);
            }
            if (handler.uiListener != null && handler.uiListener.listener != null) {
                handler.uiListener.listener.onStatusChange(status);
            }

        }
    }
}
