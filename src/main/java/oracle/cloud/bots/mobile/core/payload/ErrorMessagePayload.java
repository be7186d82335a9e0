/*
 * Carries an error for display: getType always answers ERROR, and isFileUploadErrorMessage
 * separates a failed upload from other errors. Only the message and the upload flag come from the
 * constructor.
 */
package oracle.cloud.bots.mobile.core.payload;

import java.util.List;
import java.util.Map;

/**
 * An error shown in the conversation: one from the server, or a failed upload when
 * isFileUploadError is set.
 */
public class ErrorMessagePayload implements MessagePayload {

    public String message;
    public boolean isFileUploadError;
    public String headerText;
    public String footerText;
    /**
     * No setter fills actions or globalActions, so their getters return null unless the public
     * fields are assigned directly.
     */
    public List<Action> actions;
    public List<Action> globalActions;
    public Map<String, Object> metadata;

    /**
     * Header, footer and metadata stay null until their setters run.
     */
    public ErrorMessagePayload(String message, boolean isFileUploadError){
        this.message = message;
        this.isFileUploadError = isFileUploadError;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Reports the flag given at construction; only direct access to the public field can change it
     * later.
     */
    public boolean isFileUploadErrorMessage() {
        return isFileUploadError;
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
        return MessageType.ERROR;
    }
}
