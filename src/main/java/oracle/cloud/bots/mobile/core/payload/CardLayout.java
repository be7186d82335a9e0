package oracle.cloud.bots.mobile.core.payload;

/**
 * How the cards of a card message are laid out; value holds the lowercase wire name.
 */
public enum CardLayout {

    HORIZONTAL("horizontal"),
    VERTICAL("vertical");

    public String value;
    CardLayout(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
