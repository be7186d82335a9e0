package oracle.cloud.bots.mobile.core;

import oracle.cloud.bots.mobile.core.payload.Message;

/**
 * The EventListener interface handles connection connection status, message sent and message received.
 */
public interface EventListener {

    /**
     * Called when attachment message upload complete status received from bots server
     */
    void onAttachmentComplete();

    /**
     * Called when a message is successfully received from the chat server
     *
     * @param message The message received
     */
    void onMessageReceived(Message message);

    /**
     * Called when a message is successfully sent to the chat server
     *
     * @param message The message sent
     */
    void onMessageSent(Message message);

    /**
     * Called when the network connection status has changed
     *
     * @param status The ConnectionStatus that the network connection entered
     */
    void onStatusChange(ConnectionStatus status);
}
