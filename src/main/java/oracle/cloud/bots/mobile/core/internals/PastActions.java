package oracle.cloud.bots.mobile.core.internals;

/**
 * Which actions of earlier messages stay enabled; value holds the lowercase setting name.
 */
public enum PastActions {

    ALL("all"),
    NONE("none"),
    POSTBACK("postback");

    public String value;
    PastActions(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
