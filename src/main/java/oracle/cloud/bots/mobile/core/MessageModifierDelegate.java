package oracle.cloud.bots.mobile.core;

import oracle.cloud.bots.mobile.core.payload.Message;

/**
 * The MessageModifierDelegate class represents the delegate that is called when messages are sent, displayed and notified
 */
public interface MessageModifierDelegate {

    /**
     * Called before a message comes on screen
     * @param message the message to be changed
     * @return message with the modifications
     */
    Message beforeDisplay(Message message);

    /**
     * Called before a message is notified with
     * @param message the message to be changed
     * @return message with the modifications
     */
    Message beforeNotification(Message message);

    /**
     * Called before a message is sent to chat server
     * @param message the message to be changed
     * @return message with the modifications
     */
    Message beforeSend(Message message);
}
