/*
 * Routes each websocket event to one of two paths. Status events drive ChatConnection: CONNECTED
 * resets retries and, on the first connect, sends the user profile and hidden first message.
 * FAILED and DISCONNECTED may start a reconnection through handleFailure. A text message is
 * checked and parsed, then shown to the event listener. It can be rewritten by the configured
 * modifier delegate, then is added to the in-memory list, saved to the database on a new thread,
 * and passed to the UI listener. connection and sink are cast to ChatConnection and
 * ChatMessageHandler.
 */
package app.chat.core;

import android.util.Log;

import java.util.Date;

import app.conversation.dao.InsertConversationTask;
import app.conversation.model.Conversation;
import app.speech.message.PayloadConverter;
import app.bots.speech.MessageUtils;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.BotsCallback;
import oracle.cloud.bots.mobile.core.ConnectionStatus;
import oracle.cloud.bots.mobile.core.User;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.MessagePayload;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;
import oracle.cloud.bots.mobile.core.util.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {
    public ConnectionHost connection;
    public MessageSink sink;

    /**
     * Dispatches a socket status event to the connection, or a received message to the message handler.
     *
     * @param e The socket notification.
     */
    public void onEvent(SocketEvent e) {
        // The runtime type of data picks the path: a SocketEventType is a status change, anything
        // else is cast to String as a message.
        if (e.data instanceof SocketEventType) {
            if (connection != null) {
                ChatConnection chat = (ChatConnection) connection;
                switch ((SocketEventType) e.data) {
                    case CONNECTED:
                        if (Log.isLoggable(ChatConnection.TAG, Log.DEBUG)) {
                            Log.d(ChatConnection.TAG, "WebSocket opened: " + chat.url);
                        }
                        // A successful open resets the try count, cancels the pending
                        // ReconnectTask and ends the retry run, so the next failure starts a new
                        // run.
                        chat.reconnectAttempts = 0;
                        if (chat.handler != null) {
                            chat.handler.removeCallbacks(chat.reconnectTask);
                        }
                        chat.reconnecting = false;
                        chat.setStatus(ConnectionStatus.CONNECTED);
                        if (chat.firstConnect) {
                            chat.firstConnect = false;

                            // Update User Profile to chat server
                            User userProfile = Bots.getBotsConfiguration() != null ? Bots.getBotsConfiguration().initUserProfile() : null;
                            if (userProfile != null) {
                                try {
                                    JSONObject profile = MessageUtils.buildUserJson(userProfile);
                                    if (profile != null) {
                                        chat.webSocket.send(profile.toString());
                                    }
                                } catch (JSONException ex) {
                                    if (Log.isLoggable(ChatConnection.TAG, Log.ERROR)) {
                                        Log.e(ChatConnection.TAG, "Unable to update user profile", ex);
                                    }
                                }
                            }

                            // Send user initial hidden message
                            String initMsg = Bots.getBotsConfiguration() != null ?
                                    Bots.getBotsConfiguration().initUserHiddenMessage() : null;
                            // A null or empty hidden message is not sent.
                            if (initMsg != null && !initMsg.isEmpty()) {
                                try {
                                    JSONObject message = MessageUtils.buildSpeechPayload(
                                            new TextMessagePayload(initMsg), false);
                                    if (message != null) {
                                        chat.webSocket.send(message.toString());
                                    }
                                } catch (JSONException ex) {
                                    if (Log.isLoggable(ChatConnection.TAG, Log.ERROR)) {
                                        Log.e(ChatConnection.TAG, "Unable to send initial hidden text message", ex);
                                    }
                                }
                            }

                        }

                        // Called on every CONNECTED event, reconnects included, with code 201.
                        if (chat.callback != null) {
                            chat.callback.onSuccess(new BotsCallback.Response(201));
                        }
                        break;

                    case FAILED:
                        if (Log.isLoggable(ChatConnection.TAG, Log.ERROR)) {
                            Log.e(ChatConnection.TAG, "WebSocket on error: " + chat.url + ",  Status Code: " + e.code + " Reason: " + e.reason);
                        }
                        chat.setStatus(ConnectionStatus.DISCONNECTED);
                        // No reconnection while offline, since onReceive handles the network's
                        // return, or after close().
                        if (chat.isNetworkAvailable() && !chat.closing) {
                            chat.handleFailure(e.code, "Connection Failed");
                        }
                        break;

                    case DISCONNECTED:
                        if (Log.isLoggable(ChatConnection.TAG, Log.DEBUG)) {
                            Log.d(ChatConnection.TAG, "WebSocket closed: " + chat.url + ",  Status Code: " + e.code + " Reason: " + e.reason);
                        }
                        chat.setStatus(ConnectionStatus.DISCONNECTED);
                        if (chat.isNetworkAvailable() && !chat.closing) {
                            chat.handleFailure(e.code, "Connection Closed");
                        }
                        break;
                }
            }
        } else if (sink != null) {
            String message = (String) e.data;
            ChatMessageHandler handler = (ChatMessageHandler) sink;
            if (Log.isLoggable("h", Log.DEBUG)) {
                Log.d("h", "OnMessageReceived: " + message);
            }
            // An invalid message goes to onMessageError and stops here; neither listener sees it.
            if (MessageUtils.isInvalidMessage(message)) {
                if (Log.isLoggable("h", Log.ERROR)) {
                    Log.e("h", "Received invalid message!");
                }
                handler.onMessageError(null);
                return;
            }
            try {
                // parse is called again for each Message built below, so each Message is given its
                // own parse result rather than sharing this one.
                MessagePayload payload = PayloadConverter.parse(message);
                String source;
                try {
                    // A message without a source key is taken as "BOT"; text that is not a JSON
                    // object gives a null source.
                    source = new JSONObject(message).optString("source", "BOT");
                } catch (JSONException ex) {
                    if (Log.isLoggable("c", Log.ERROR)) {
                        Log.e("c", "Invalid JSON format: " + message, ex);
                    }
                    source = null;
                }
                // eventListener receives every message that passes validation, before the
                // null-payload check and before any delegate change.
                Message received = new Message(message, PayloadConverter.parse(message), source, new Date());
                // The event listener gets every valid message before the null-payload check and
                // before any delegate change.
                if (handler.eventListener != null && handler.eventListener.listener != null) {
                    handler.eventListener.listener.onMessageReceived(received);
                }
                if (payload == null) {
                    if (Log.isLoggable("h", Log.ERROR)) {
                        Log.e("h", "Error in payload conversion.");
                    }
                    return;
                }

                // Let the configured delegate modify the message before it is displayed
                boolean hasDelegate = Bots.getBotsConfiguration() != null
                        && Bots.getBotsConfiguration().getMessageModifierDelegate() != null;
                boolean delegateValid = false;
                Message modified = null;
                // The delegate gets its own Message; an exception in beforeDisplay leaves that
                // unchanged Message in place, so it is still checked below.
                if (hasDelegate) {
                    modified = new Message(message, payload, source, new Date());
                    try {
                        modified = Bots.getBotsConfiguration().getMessageModifierDelegate().beforeDisplay(modified);
                    } catch (Exception ex) {
                        if (Log.isLoggable("h", Log.ERROR)) {
                            Log.e("h", "Error in beforeDisplay() delegate." + ex.getMessage());
                        }
                    }
                    // A null result or null payload drops the message: it is reported as an error,
                    // not stored, and not passed to uiListener.
                    if (modified == null || modified.getPayload() == null) {
                        if (Log.isLoggable("h", Log.ERROR)) {
                            Log.e("h", "Can't display message. Message or MessagePayload can't be null.");
                        }
                        handler.onMessageError(null);
                        return;
                    }
                    // A result with no content is not used; the original message is displayed
                    // instead.
                    if (MessageUtils.hasContent(modified)) {
                        delegateValid = true;
                    } else if (Log.isLoggable("h", Log.ERROR)) {
                        Log.e("h", "The generated delegate message is invalid. Displaying original message instead.");
                    }
                }

                Message displayMessage;
                JSONObject modifiedJson;
                // With a valid delegate result, the display payload is the modified one and the
                // database row holds the modified JSON plus the raw text under
                // originalMessagePayload. Without that, the raw message is parsed again, or the
                // first payload is reused when no delegate exists.
                if (hasDelegate && delegateValid) {
                    displayMessage = new Message(message, modified.getPayload(), source, new Date());
                    modifiedJson = MessageUtils.buildMessageJson(modified.getPayload());
                    if (modifiedJson != null) {
                        // put can throw JSONException, which is caught below and reported through
                        // onMessageError.
                        modifiedJson.put("originalMessagePayload", message);
                    }
                } else {
                    displayMessage = new Message(message, hasDelegate ? PayloadConverter.parse(message) : payload, source, new Date());
                    modifiedJson = null;
                }
                displayMessage.setRead(false);

                // The stored copy uses the display message's raw text, creator and date. Its
                // payload follows the same three cases: parsed from the modified JSON, parsed
                // again from the raw text, or the first payload.
                Message stored = new Message(displayMessage.getOriginalMessagePayload(),
                        hasDelegate
                                ? (delegateValid && modifiedJson != null ? PayloadConverter.parseMessage(modifiedJson) : PayloadConverter.parse(message))
                                : payload,
                        displayMessage.getCreator(), displayMessage.getCreatedDate());
                stored.setRead(false);
                // Added to the in-memory list before the database write and the UI listener.
                handler.messages.list.add(stored);

                Conversation conversation = new Conversation();
                conversation.userId = handler.userId;
                conversation.type = stored.getCreator();
                conversation.payload = hasDelegate && delegateValid && modifiedJson != null ? modifiedJson.toString() : message;
                conversation.status = stored.isRead();
                // The timestamp is saved as a formatted string from the stored message's date.
                conversation.timeStamp = DateTimeUtils.getSimpleDateFormat(stored.getCreatedDate());
                // Insertion runs on its own thread and is not awaited, so uiListener may be
                // notified before the row is written.
                new Thread(new InsertConversationTask(handler.conversations, conversation)).start();

                if (handler.uiListener != null && handler.uiListener.listener != null) {
                    handler.uiListener.listener.onMessageReceived(displayMessage);
                }
            } catch (JSONException ex) {
                if (Log.isLoggable("h", Log.ERROR)) {
                    Log.e("h", "Invalid message payload!");
                }
                handler.onMessageError(null);
            }
        }

    }

    /**
     * Carries either a SocketEventType or a String message in data; code and reason are set only
     * by the three-argument constructor, for failure and close events.
     */
    public static class SocketEvent<T> {
        public T data;
        public int code;
        public String reason;

        public SocketEvent(T data) {
            this.data = data;
        }

        public SocketEvent(T data, int code, String reason){
            this.data = data;
            this.code = code;
            this.reason = reason;
        }
    }

    /**
     * Marker type for the connection; onEvent casts it to ChatConnection.
     */
    public interface ConnectionHost {
    }

    /**
     * Marker type for the message receiver; onEvent casts it to ChatMessageHandler.
     */
    public interface MessageSink {
    }
}
