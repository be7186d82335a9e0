/*
 * Wraps one chat payload with its creator, creation time, read flag and, optionally, the raw
 * payload string it came from, and turns it into plain text for speech. getTextForSpeechSynthesis
 * picks a branch by the payload's concrete class and builds a body string from that payload's
 * content. For most types it passes that body to composeText, which adds the header, the footer
 * and the action labels through formatActions, then strips angle-bracket tags.
 */
package oracle.cloud.bots.mobile.core.payload;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * A general Message object to work with message payloads and transcript
 */


public class Message {
    /**
     * Set only by the four-argument constructor; the three-argument one leaves it null, and being
     * final it cannot change afterwards.
     */
    public final String originalMessagePayload;
    public MessagePayload payload;
    public String creator;
    public Date createdDate;
    /**
     * Neither constructor sets it, so a message starts unread until setRead is called.
     */
    public boolean read;

    public Message(MessagePayload payload, String creator, Date createdDate){
        this.originalMessagePayload = null;
        this.payload = payload;
        this.creator = creator;
        this.createdDate = createdDate;
    }

    public Message(String originalMessagePayload, MessagePayload payload, String creator, Date createdDate){
        this.originalMessagePayload = originalMessagePayload;
        this.payload = payload;
        this.creator = creator;
        this.createdDate = createdDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getCreator() {
        return creator;
    }

    public String getOriginalMessagePayload() {
        return originalMessagePayload;
    }

    public MessagePayload getPayload() {
        return payload;
    }

    /**
     * Joins header, text, action labels, footer and global action labels with ".\n", dropping the
     * header or footer and its separator when null or empty; the regex then removes every <...>
     * run. Example: header "Hi", text "Pick", actions A and B, and no footer or global actions
     * give "Hi.\nPick.\nA.\nB".
     */
    public final String composeText(String text, MessagePayload payload){
        return new StringBuilder()
                .append(TextUtils.isEmpty(payload.getHeaderText()) ? "" : payload.getHeaderText())
                .append(TextUtils.isEmpty(payload.getHeaderText()) ? "" : ".\n")
                .append(text)
                .append(formatActions(payload.getActions()))
                .append(TextUtils.isEmpty(payload.getFooterText()) ? "" : ".\n")
                .append(TextUtils.isEmpty(payload.getFooterText()) ? "" : payload.getFooterText())
                .append(formatActions(payload.getGlobalActions()))
                .toString()
                .replaceAll("<[^>]+>","");
    }

    /**
     * Returns text to be used when synthesizing a speech
     * @return a String containing an aggregated message, or a simple text if there are no actions
     */
    public String getTextForSpeechSynthesis(){
        // Stays empty for payload classes that no branch matches, such as a postback payload.
        String speechText = "";

        if (getPayload() instanceof TextMessagePayload) {
            TextMessagePayload textMsgPayload = (TextMessagePayload) getPayload();
            String text = textMsgPayload.getText();
            MessagePayload.MessageType messageType = textMsgPayload.getType();
            speechText = composeText(text, textMsgPayload);

        } else if (getPayload() instanceof CardMessagePayload) {
            CardMessagePayload cardPayload = (CardMessagePayload) getPayload();
            List<Card> cards = cardPayload.getCards();
            String text = "";

            int cardsSize = cards.size();
            // A ".\n" follows a card only when it has actions and is not the last one. Example:
            // card "A" with description "x" and action "Go", then card "B" with nothing else,
            // gives "A.\nx.\nGo.\nB.\n".
            for (int i=0; i<cardsSize; i++) {
                Card card = cards.get(i);
                text = text + (TextUtils.isEmpty(card.getTitle()) ? "" : card.getTitle());
                text = text + (TextUtils.isEmpty(card.getTitle()) ? "" : ".\n");

                text = text + (card.getDescription() != null ? card.getDescription() : "");
                List<Action> actions = card.getActions();
                text = text + formatActions(actions);

                if (actions != null && actions.size() > 0 && i != cardsSize - 1) {
                    text = text + ".\n";
                }
            }

            MessagePayload.MessageType messageType = cardPayload.getType();
            speechText = composeText(text, cardPayload);

        } else if (getPayload() instanceof RawMessagePayload) {
            RawMessagePayload rawPayload = (RawMessagePayload) getPayload();
            JSONObject object = rawPayload.getPayload();
            // Raw payloads bypass composeText: the JSON text is spoken as is, with no header,
            // footer or tag stripping.
            speechText = object.toString();
            speechText = speechText + formatActions(rawPayload.getActions());
            speechText = speechText + formatActions(rawPayload.getGlobalActions());

        }else if (getPayload() instanceof ErrorMessagePayload) {
            ErrorMessagePayload errorPayload = (ErrorMessagePayload) getPayload();
            speechText = errorPayload.getMessage() + ".";

        } else if (getPayload() instanceof LocationMessagePayload) {
            LocationMessagePayload locationMsgPayload = (LocationMessagePayload) getPayload();
            String text = locationMsgPayload.getGeoLocation().getTitle();
            MessagePayload.MessageType messageType = locationMsgPayload.getType();
            speechText = composeText(text, locationMsgPayload);
        }
        else if (getPayload() instanceof AttachmentMessagePayload) {
            AttachmentMessagePayload attachmentPayload = (AttachmentMessagePayload) getPayload();
            // Concatenating the enum yields its constant name, so the body reads "ATTACHMENT-"
            // followed by the attachment's own type.
            String text = attachmentPayload.getType() + "-" + attachmentPayload.getAttachment().getType();
            MessagePayload.MessageType messageType = attachmentPayload.getType();
            speechText = composeText(text, attachmentPayload);
        }
        return speechText;
    }

    /**
     * Gives an empty string for a null or empty list; otherwise each action adds ".\n" and its
     * label, or only the separator when the label is null. Example: labels "Yes" and "No" give
     * ".\nYes.\nNo".
     */
    public final String formatActions(List<Action> actions){
        String preffix = "";
        if (actions != null && actions.size() > 0) {
            for (Action action : actions){
                preffix = preffix + ".\n" + (action.getLabel() != null ? action.getLabel() : "");
            }
        }
        return preffix;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
