/*
 * Plain-text payload of type TEXT with optional header, footer, action lists, metadata and a
 * speech id. Each constructor fills a different subset of fields and leaves the rest null; header,
 * footer, text and metadata can be set afterwards. Message.composeText reads the header, text,
 * footer and both action lists to build the spoken text.
 */
package oracle.cloud.bots.mobile.core.payload;

import java.util.List;
import java.util.Map;

public class TextMessagePayload implements MessagePayload {

    public String text;
    public String headerText;
    public String footerText;
    public List<Action> actions;
    public List<Action> globalActions;
    /**
     * Set only through setMetadata, so it is null after any constructor.
     */
    public Map<String, Object> metadata;
    /**
     * Only the two-argument constructor sets it, and it has no setter, so instances built any
     * other way keep it null.
     */
    public String speechId;


    /**
     * Leaves every field except text null, so composeText yields just the text with tags removed.
     */
    public TextMessagePayload(String text){
        this.text = text;
    }

    public TextMessagePayload(String text, String speechId){
        this.text = text;
        this.speechId=speechId;
    }

    /**
     * Leaves header, footer, metadata and speechId null, so composeText skips the header and
     * footer pieces.
     */
    public TextMessagePayload(String text, List<Action> actions, List<Action> globalActions){
        this.text = text;
        this.actions = actions;
        this.globalActions = globalActions;
    }

    public TextMessagePayload(String text, String headerText, String footerText,
                              List<Action> actions, List<Action> globalActions){
        this.text = text;
        this.headerText = headerText;
        this.footerText = footerText;
        this.actions = actions;
        this.globalActions = globalActions;
    }

    public String getText() {
        return text;
    }

    public void setHeaderText(String text) {
        this.headerText = text;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setFooterText(String text) {
        this.footerText = text;
    }

    public String getFooterText() {
        return footerText;
    }

    public List<Action> getActions() {
        return actions;
    }

    public List<Action> getGlobalActions() {
        return globalActions;
    }

    @Override
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    @Override
    public MessageType getType() {
        return MessageType.TEXT;
    }

    public String getSpeechId() {
        return speechId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
