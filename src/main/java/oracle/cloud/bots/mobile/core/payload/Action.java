package oracle.cloud.bots.mobile.core.payload;

/**
 * Base of the actions a message offers; the type tells which subclass it is.
 */
public abstract class Action {
    public String label;
    public String imageUrl;
    public ActionType actionType;

    public Action(String label, String imageUrl, ActionType actionType){
        this.label = label;
        this.imageUrl = imageUrl;
        this.actionType = actionType;
    }

    public String getLabel() {
        return label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ActionType getActionType() {
        return actionType;
    }

    /**
     * value holds the lowercase wire name.
     */
    public enum ActionType {

        POSTBACK("postback"),
        URL("url"),
        CALL("call"),
        LOCATION("location"),
        SHARE("share");

        public String value;
        ActionType(String value){
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
