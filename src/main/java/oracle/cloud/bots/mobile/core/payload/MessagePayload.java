/*
 * Common contract for the chat payload types: optional header and footer text, action and global
 * action lists, metadata, and the MessageType that each implementation reports.
 */
package oracle.cloud.bots.mobile.core.payload;

import java.util.List;
import java.util.Map;

public interface MessagePayload {

    void setHeaderText(String text);
    String getHeaderText();
    void setFooterText(String text);
    String getFooterText();
    List<Action> getActions();
    List<Action> getGlobalActions();
    Map<String,Object> getMetadata();
    MessageType getType();

    public enum MessageType {

        RAW("raw"),
        ATTACHMENT("attachment"),
        POSTBACK("postback"),
        TEXT("text"),
        CARD("card"),
        LOCATION("location"),
        ERROR("error");


        /**
         * Lower-case string form of the type, such as "text" for TEXT.
         */
        public String value;
        MessageType(String value){
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
