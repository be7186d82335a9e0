/*
 * Plain holder of one attachment message: constructors and setters store references as given, and
 * getters return them unchanged, with no copying or null checks.
 */
package oracle.cloud.bots.mobile.core.payload;

import java.util.List;
import java.util.Map;

/**
 * A message carrying one attachment; fields a constructor does not take stay null.
 */
public class AttachmentMessagePayload implements MessagePayload {

    public Attachment attachment;
    public String headerText;
    public String footerText;
    public List<Action> actions;
    public List<Action> globalActions;
    /**
     * metadata is set only through setMetadata; neither constructor takes it.
     */
    public Map<String, Object> metadata;

    public AttachmentMessagePayload(Attachment attachment){
        this.attachment = attachment;
    }

    public AttachmentMessagePayload(Attachment attachment, String headerText, String footerText,
                                    List<Action> actions, List<Action> globalActions){
        this.attachment = attachment;
        this.headerText = headerText;
        this.footerText = footerText;
        this.actions = actions;
        // The lists are kept as passed, so later changes the caller makes to them show through
        // getActions and getGlobalActions.
        this.globalActions = globalActions;
    }

    public Attachment getAttachment() {
        return attachment;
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
        // The type is fixed at ATTACHMENT whatever the attachment's own type string says, for
        // example "image" or "file".
        return MessageType.ATTACHMENT;
    }
}
