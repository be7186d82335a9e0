/*
 * Payload of type POSTBACK for a reply that carries display text and a postback object. It has no
 * header, footer or actions: those setters discard their input and the getters return null.
 * Message.getTextForSpeechSynthesis has no branch for this class, so its speech text is empty.
 */
package oracle.cloud.bots.mobile.core.payload;

import java.util.List;
import java.util.Map;

public class PostBackMessagePayload implements MessagePayload {

    public String text;
    public Object postback;
    /**
     * Neither constructor sets it, so it is null until setMetadata is called.
     */
    public Map<String,Object> metadata;

    public PostBackMessagePayload(String text, Object postback) {
        this.text = text;
        this.postback = postback;
    }

    @Override
    public void setHeaderText(String text) {

    }

    @Override
    public String getHeaderText() {
        return null;
    }

    @Override
    public void setFooterText(String text) {

    }

    @Override
    public String getFooterText() {
        return null;
    }

    @Override
    public List<Action> getActions() {
        return null;
    }

    @Override
    public List<Action> getGlobalActions() {
        return null;
    }

    @Override
    public Map<String,Object> getMetadata() {
        return metadata;
    }

    public Object getPostback() {
        return postback;
    }

    public String getText() {
        return text;
    }

    @Override
    public MessageType getType() {
        return MessageType.POSTBACK;
    }

    public void setMetadata(Map<String,Object> metadata) {
        this.metadata = metadata;
    }

    public void setPostback(Object postback) {
        this.postback = postback;
    }

    public void setText(String text) {
        this.text = text;
    }
}
