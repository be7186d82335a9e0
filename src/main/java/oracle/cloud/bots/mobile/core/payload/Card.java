/*
 * Stores the five values exactly as the constructor receives them, with no validation, so any of
 * them may be null; the fields are public and can also be changed directly.
 */
package oracle.cloud.bots.mobile.core.payload;

import java.util.List;

/**
 * One card of a card message.
 */
public class Card {
    public String title;
    public String description;
    public String imageUrl;
    public String url;
    public List<Action> actions;

    public Card(String title, String description, String imageUrl, String url, List<Action> actions){
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.url = url;
        // The actions list is kept by reference, not copied.
        this.actions = actions;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public List<Action> getActions() {
        return actions;
    }
}
