/*
 * Carries the data of a card message to whoever renders it: getType always answers CARD, which is
 * how a consumer holding only a MessagePayload can tell this kind apart. The constructor fills
 * everything but metadata, and afterwards only header, footer and metadata have setters.
 */
package oracle.cloud.bots.mobile.core.payload;

import java.util.List;
import java.util.Map;

/**
 * A message of cards shown in a horizontal or vertical list.
 */
public class CardMessagePayload implements MessagePayload {

    public CardLayout layout;
    public List<Card> cards;
    public String headerText;
    public String footerText;
    public List<Action> actions;
    public List<Action> globalActions;
    /**
     * Null until setMetadata is called, since the constructor does not take it.
     */
    public Map<String, Object> metadata;

    /**
     * Keeps the given lists themselves rather than copies, so later changes the caller makes to
     * them show up here.
     */
    public CardMessagePayload(CardLayout layout, String headerText, String footerText, List<Card> cards,
                              List<Action> actions, List<Action> globalActions){
        this.layout = layout;
        this.headerText = headerText;
        this.footerText = footerText;
        this.cards = cards;
        this.actions = actions;
        this.globalActions = globalActions;
    }

    public CardLayout getLayout() {
        return layout;
    }

    public List<Card> getCards() {
        return cards;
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
        return MessageType.CARD;
    }
}
