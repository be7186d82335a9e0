/*
 * Keeps the in-memory chat history for one user, sends user messages to the bot over a socket, and
 * stores each message through a ConversationRepository. The constructor loads stored conversations
 * through toMessages. sendMessage builds the outgoing JSON and either calls sendPayload directly
 * or first passes it through a configured message-modifier delegate in sendMessageWithDelegate.
 * sendPayload then appends the message, sends it, notifies both listener holders and saves it.
 * Attachment uploads start in uploadAttachment, and the server reply arrives in onUploadResult,
 * which sends an attachment message, retries with pendingFile or appends a local error entry.
 */
package app.chat.core;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.payload.Attachment;
import oracle.cloud.bots.mobile.core.payload.AttachmentMessagePayload;
import oracle.cloud.bots.mobile.core.payload.ErrorMessagePayload;
import oracle.cloud.bots.mobile.core.payload.FileWrapper;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.MessagePayload;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;
import oracle.cloud.bots.mobile.core.util.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.conversation.dao.ConversationRepository;
import app.speech.message.MessageList;
import app.speech.message.PayloadConverter;
import app.conversation.model.Conversation;
import app.bots.speech.MessageUtils;

public class ChatMessageHandler implements MessageDispatcher.MessageSink {

    private final static String TAG = "h";
    /**
     * In-memory history for the UI: filled from the repository at startup, appended by sendPayload
     * and addErrorMessage, and emptied by clearMessages.
     */
    public MessageList messages;
    /**
     * Holder for the listener that receives UI callbacks; the holder or its listener may be null,
     * so every callback checks both.
     */
    public ListenerHolder uiListener;
    public ChatConnection connection;
    public String userId;
    /**
     * Second listener holder, always notified before uiListener; in the delegate path it receives
     * the delegate-modified message, while uiListener receives one built from the original
     * payload.
     */
    public ListenerHolder eventListener;
    public ConversationRepository conversations;
    /**
     * Upload retries still allowed; onUploadResult lowers it by one per retry on an unexpected
     * status and stops retrying at 0.
     */
    public int retryCount;
    /**
     * File from the last uploadAttachment call, kept so a retry can resend it without the caller.
     */
    public FileWrapper pendingFile;

    /**
     * Stored conversations are converted before userId is assigned, so toMessages runs without the
     * user id. A null result from the repository counts as an empty history and is logged instead
     * of failing.
     */
    public ChatMessageHandler(ChatConnection conn, ConversationRepository conversationRepository, String id) {

        connection = conn;
        conversations = conversationRepository;
        List<Conversation> conversationsList = conversationRepository.fetchConversations();
        if (conversationsList == null) {
            conversationsList = Collections.emptyList();
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Unable to fetch the conversations. UserId is not available. Make sure configuration is set properly! ");
            }
        }
        messages = new MessageList(toMessages(conversationsList));
        userId = id;
    }

    /**
     * Converts stored conversations into Messages in their stored order, dropping and logging any
     * entry whose payload can't be parsed or whose Message construction throws. For BOT entries
     * the raw payload kept on the Message is the stored JSON's originalMessagePayload string if
     * present, else the whole stored payload; for other creators it stays null.
     */
    public final List<Message> toMessages(List<Conversation> conversations) {
        List<Message> msgList = new ArrayList<Message>();
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                MessagePayload payload = PayloadConverter.parse(conversation.payload);
                String payloadToSend = null;
                if ("BOT".equals(conversation.type)) {
                    String payloadString = conversation.payload;
                    try {
                        JSONObject jsonObject = new JSONObject(payloadString);
                        // optString with a null fallback gives null when the key is absent, which
                        // the fallback two steps below depends on.
                        payloadToSend = jsonObject.optString("originalMessagePayload", null);
                    } catch (JSONException jsonExcption) {
                        if (Log.isLoggable("c", Log.ERROR)) {
                            Log.e("c", "Invalid JSON format: " + payloadString, jsonExcption);
                        }
                    }

                    payloadToSend = payloadToSend != null ? payloadToSend : conversation.payload;
                }
                if (payload != null) {
                    try {
                        // Any exception here, including one from date parsing, drops only this
                        // entry; the loop continues with the next conversation.
                        Message message = new Message(payloadToSend, payload, conversation.type, DateTimeUtils.getDateFromString(conversation.timeStamp));
                        message.setRead(conversation.status);
                        msgList.add(message);
                    } catch (Exception e) {
                        if (Log.isLoggable(TAG, Log.ERROR)) {
                            Log.e(TAG, "Invalid timestamp: " + conversation.timeStamp);
                        }
                    }
                } else {
                    if (Log.isLoggable(TAG, Log.ERROR)) {
                        Log.e(TAG, "Error in payload conversion: " + payload);
                    }
                }
            }
        }
        return msgList;
    }

    /**
     * Tells the event listener first, then the UI listener, that an upload has ended; called after
     * success and after each final failure, but never before a retry.
     */
    public final void notifyAttachmentComplete() {
        if (eventListener != null && eventListener.listener != null) {
            eventListener.listener.onAttachmentComplete();
        }
        if (uiListener != null && uiListener.listener != null) {
            uiListener.listener.onAttachmentComplete();
        }
    }

    /**
     * Persists the read flag first and updates the in-memory messages only when the repository
     * reports success, so a failure changes neither; returns that success flag.
     */
    public final boolean markAllRead() {
        boolean isSuccess = false;
        isSuccess = conversations.markAllRead();
        if (isSuccess) {
            for (Message m : messages.list) {
                if (!m.isRead())
                    m.setRead(true);
            }
        } else {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Unable to update read status. UserId is not available. Make sure configuration is set properly!");
            }
        }

        return isSuccess;
    }

    /**
     * Remembers the file so onUploadResult can retry it, then starts the upload; the outcome
     * arrives later through onUploadResult.
     */
    public void uploadAttachment(FileWrapper fileWrapper){
        pendingFile = fileWrapper;
        connection.uploadAttachment(fileWrapper);
    }

    /**
     * Records a user message locally, sends metaDataToSend over the socket and stores
     * payloadToSend, which can differ from what was sent (for attachments it also carries
     * fileName). The message is appended and saved even when send returns false, but listeners are
     * told only when it returns true. sentUserMessage, when given, is what eventListener sees;
     * uiListener always gets the locally built message.
     */
    public final void sendPayload(MessagePayload payload, JSONObject payloadToSend, JSONObject metaDataToSend, Message sentUserMessage) {
        // Built from the original payload with the current time and marked read, since the user's
        // own messages are never counted as unread.
        Message message = new Message(payload, "USER", new Date());
        message.setRead(true);
        messages.list.add(message);
        final Conversation conversation = new Conversation();
        conversation.userId = userId;
        conversation.type = message.getCreator();
        conversation.payload = payloadToSend.toString();
        conversation.status = message.isRead();
        conversation.timeStamp = DateTimeUtils.getSimpleDateFormat(message.getCreatedDate());
        if (sentUserMessage == null) {
            sentUserMessage = message;
        }
        if (connection.webSocket.send(metaDataToSend.toString())) {
            if (eventListener != null && eventListener.listener != null) {
                eventListener.listener.onMessageSent(sentUserMessage);
            }
            if (uiListener != null && uiListener.listener != null) {
                uiListener.listener.onMessageSent(message);
            }
        }
        conversations.saveConversation(conversation);
    }

    /**
     * Builds the outgoing JSON, with optional history, and sends it. Speech-to-text feedback is
     * flagged only when speech recognition is enabled, the payload is TEXT and it has a non-empty
     * speech id. A null build result is logged and nothing is sent; a JSONException from any step
     * is logged.
     */
    public final void sendMessage(MessagePayload payload, JSONObject historyPayload) {
        try {
            boolean sttResultfeedbackEnabled = false;
            if(Bots.getBotsConfiguration() != null && Bots.getBotsConfiguration().isEnableSpeechRecognition()
                    && payload.getType() == MessagePayload.MessageType.TEXT
                    && !MessageUtils.isNullOrEmpty(((TextMessagePayload)payload).getSpeechId())){
                sttResultfeedbackEnabled = true;
            }
            JSONObject metaDataToSend = MessageUtils.buildPayloadWithMetadata(payload, historyPayload, sttResultfeedbackEnabled);
            if (metaDataToSend == null) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Invalid user message payload of type: " + payload.getType());
                }
            } else {
                // A configured modifier delegate takes over the whole send, including storage.
                if (Bots.getBotsConfiguration() != null && Bots.getBotsConfiguration().getMessageModifierDelegate() != null) {
                    sendMessageWithDelegate(payload, metaDataToSend, sttResultfeedbackEnabled);
                } else {
                    if (payload.getType() == MessagePayload.MessageType.ATTACHMENT) {
                        // Attachments are stored from a second build without the speech flag, with
                        // the attachment's fileName added under messagePayload.attachment; the
                        // socket still receives metaDataToSend.
                        JSONObject payloadToSend = MessageUtils.buildPayloadWithMetadata(payload, historyPayload, false);
                        if (payloadToSend.optJSONObject("messagePayload") != null && payloadToSend.optJSONObject("messagePayload").optJSONObject("attachment") != null) {
                            payloadToSend.optJSONObject("messagePayload").optJSONObject("attachment").put("fileName", ((AttachmentMessagePayload) payload).getAttachment().getFileName());
                        }
                        sendPayload(payload, payloadToSend, metaDataToSend, null);
                    } else {
                        sendPayload(payload, metaDataToSend, metaDataToSend, null);
                    }
                }

            }
        } catch (JSONException jsonExcption) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Unable to send message", jsonExcption);
            }
        }
    }

    /**
     * Parses the built JSON back into a user Message, lets the delegate's beforeSend rewrite it,
     * then sends the rewritten payload while appending and storing the original. If beforeSend
     * throws, the parsed message goes on unchanged. If it returns null or a null payload, or
     * parsing fails, nothing is sent. If the result has no content, the original payload is sent
     * instead.
     */
    public final void sendMessageWithDelegate(MessagePayload actualPayload, JSONObject metaDataToSend, boolean isSttSent) {
        Message message;
        String actualSpeechMessage = null;
        if (isSttSent) {
            actualSpeechMessage = ((TextMessagePayload) actualPayload).getText();
        }
        MessagePayload parsedPayload = PayloadConverter.parseUserMessage(metaDataToSend);
        Message modifiedMessage = null;
        if (parsedPayload != null) {
            message = new Message(parsedPayload, "USER", new Date());
            try {
                message = Bots.getBotsConfiguration().getMessageModifierDelegate().beforeSend(message);
            } catch (Exception ex) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error in beforeSend() delegate: " + ex.getMessage());
                }
            }
            if (message != null && message.getPayload() != null) {
                boolean validPayload = MessageUtils.hasPayloadContent(message);
                if (!validPayload) {
                    if (Log.isLoggable(TAG, Log.ERROR)) {
                        Log.e(TAG, "The generated delegate message is invalid. Sending original message instead.");
                    }
                    message = new Message(actualPayload, "USER", new Date());
                }
            } else {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Can't send message. Message or MessagePayload can't be null.");
                }
                message = null;
            }
        } else {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Error in triggering send delegate.");
            }
            message = null;
        }
        if (message != null) {
            try {
                modifiedMessage = message;
                // A fresh Message with the current time is built from the delegate's payload, so
                // any date the delegate set is dropped.
                message = new Message(modifiedMessage.getPayload(), "USER", new Date());
                boolean isStt = false;
                // The speech flag survives only if the final text still contains the recognized
                // text, compared in lower case: recognized "book a flight" with sent "Please Book
                // a flight today" keeps it, while sent "cancel" drops it.
                if (isSttSent && modifiedMessage.getPayload().getType() == MessagePayload.MessageType.TEXT && !MessageUtils.isNullOrEmpty(actualSpeechMessage)) {
                    actualSpeechMessage = actualSpeechMessage.toLowerCase();
                    String sentMessage = ((TextMessagePayload) modifiedMessage.getPayload()).getText().toLowerCase();
                    if (!MessageUtils.isNullOrEmpty(sentMessage)) {
                        isStt = sentMessage.contains(actualSpeechMessage);
                    }

                }
                // Built without history; a null result means nothing is sent, appended or saved.
                JSONObject modifiedMetaData = MessageUtils.buildPayloadWithMetadata(message.getPayload(), null, isStt);
                if (modifiedMetaData != null) {
                    message.setRead(true);
                    // From here the delegate's version goes over the socket and to eventListener,
                    // while the original payload is what gets appended, shown to uiListener and
                    // saved.
                    if (actualPayload.getType() == MessagePayload.MessageType.ATTACHMENT) {
                        JSONObject payloadToSend = MessageUtils.buildPayloadWithMetadata(actualPayload, null, isStt);
                        if (payloadToSend.optJSONObject("messagePayload") != null && payloadToSend.optJSONObject("messagePayload").optJSONObject("attachment") != null) {
                            payloadToSend.optJSONObject("messagePayload").optJSONObject("attachment").put("fileName", ((AttachmentMessagePayload) actualPayload).getAttachment().getFileName());
                        }
                        sendPayload(actualPayload, payloadToSend, modifiedMetaData, message);
                    } else {
                        sendPayload(actualPayload, metaDataToSend, modifiedMetaData, message);
                    }
                }
            } catch (JSONException jsonExcption) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Unable to send message: " + metaDataToSend.toString(), jsonExcption);
                }
            }
        }
    }

    /**
     * Appends an unread BOT error entry to the in-memory list only; it is not saved to the
     * repository, and no listener is called here.
     */
    public void addErrorMessage(String errorMessage) {
        ErrorMessagePayload errorPayload = new ErrorMessagePayload(errorMessage, true);
        Message botMessage = new Message(errorPayload, "BOT", new Date());
        botMessage.setRead(false);
        messages.list.add(botMessage);
    }

    /**
     * Handles the HTTP status of an attachment upload. On 200 with a body, the reported MIME type
     * is reduced to image, audio, video or file and sent as an attachment message; a 200 with an
     * empty body does nothing, not even the completion callback. Statuses 415 and 413 add an error
     * entry. Any other status retries pendingFile while retryCount is positive, and otherwise adds
     * a generic error.
     */
    public void onUploadResult(int code, String response, String errorMessage) {
        switch (code) {
            case HttpURLConnection.HTTP_OK:
                if (!MessageUtils.isNullOrEmpty(response)) {
                    try {
                        JSONObject responsePayload = new JSONObject(response);
                        String attachmentType = null;
                        // Only the part before "/" is compared, in lower case: "image/png" becomes
                        // image, "application/pdf" becomes file, and a missing type gives an empty
                        // string, which also maps to file.
                        switch (responsePayload.optString("type").split("/")[0].toLowerCase()) {
                            case "image":
                                attachmentType = "image";
                                break;
                            case "audio":
                                attachmentType = "audio";
                                break;
                            case "video":
                                attachmentType = "video";
                                break;
                            default:
                                attachmentType = "file";
                        }
                        // The normalized type is written back into the response JSON, but the
                        // Attachment is built from the local variables.
                        responsePayload.put("type", attachmentType);
                        Attachment attachment = new Attachment(attachmentType, responsePayload.optString("url"), responsePayload.optString("fileName"));
                        MessagePayload payload = new AttachmentMessagePayload(attachment);
                        sendMessage(payload, null);
                    } catch (JSONException jsonExcption) {
                        if (Log.isLoggable(TAG, Log.ERROR)) {
                            Log.e(TAG, "Unable to send attachment message", jsonExcption);
                        }
                    }
                    // Reached even when parsing or sending threw, so the listeners still learn
                    // that the upload ended.
                    notifyAttachmentComplete();
                }
                break;
            case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                addErrorMessage(errorMessage + " - Upload Failed. Unsupported file type.");
                notifyAttachmentComplete();
                break;
            case 413:
                addErrorMessage(errorMessage + " - Upload Failed. File size should not be more than 25MB.");
                notifyAttachmentComplete();
                break;
            default:
                // No completion callback on a retry, since the upload is still in progress;
                // errorMessage is what gets logged as the file name.
                if (retryCount > 0) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Retrying to upload attachment. FileName: " + errorMessage);
                    }
                    retryCount--;
                    uploadAttachment(pendingFile);
                } else {
                    addErrorMessage(errorMessage + " - Upload Failed.");
                    notifyAttachmentComplete();
                }
        }

    }

    /**
     * Reports the error to the UI listener by calling onMessageReceived with null; the failed
     * message itself is not used, and eventListener is not told.
     */
    public final void onMessageError(Message message) {
        if (uiListener != null && uiListener.listener != null) {
            uiListener.listener.onMessageReceived(null);
        }
    }

    /**
     * Deletes the messages of the configured user Id
     *
     * @return is delete successful
     */
    public boolean clearMessages() {
        boolean isSuccess = false;
        isSuccess = conversations.deleteAllMessages();
        if (isSuccess) {
            // The in-memory list is cleared only after the repository delete succeeds, so a
            // failure leaves both unchanged.
            messages.list.clear();
        } else {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Unable to clear messages. UserId is not available. Make sure configuration is set properly!");
            }
        }

        return isSuccess;
    }
}
