/*
 * Turns OkHttp WebSocket callbacks into MessageDispatcher.SocketEvent objects and hands each one
 * to a single event sink, so open, text message, closing and failure all reach consumers through
 * one onEvent path.
 */
package app.websocket.bridge;

import app.chat.core.MessageDispatcher;
import app.chat.core.SocketEventType;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketForwarder extends WebSocketListener {
    
    /**
     * A callback sink to forward events from the connected socket.
     */
    public MessageDispatcher eventSink;

    public WebSocketForwarder(MessageDispatcher eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // DISCONNECTED is sent from onClosing, when the peer asks to close, so it carries the
        // peer's close code and reason.
        eventSink.onEvent(new MessageDispatcher.SocketEvent<>(SocketEventType.DISCONNECTED, code, reason));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Without an HTTP response, such as on a dropped connection, the code becomes -1.
        eventSink.onEvent(new MessageDispatcher.SocketEvent<>(SocketEventType.FAILED,
                (response != null) ? response.code() : -1, t.getMessage()));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        eventSink.onEvent(new MessageDispatcher.SocketEvent<>(text));
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        eventSink.onEvent(new MessageDispatcher.SocketEvent<>(SocketEventType.CONNECTED));
    }
}
