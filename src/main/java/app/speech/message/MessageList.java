/*
 * Wraps a list of Message objects, keeping the reference it is given.
 */
package app.speech.message;

import java.util.List;

import oracle.cloud.bots.mobile.core.payload.Message;

public class MessageList {
    public List<Message> list;

    public MessageList(List<Message> messages) {
        this.list = messages;
    }
}
