/*
 * Holds an arbitrary JSON object as a RAW payload, together with optional action and global action
 * lists. Header and footer are not supported: the setters ignore their argument and the getters
 * return null, as does getMetadata. Message reads the JSON through getPayload and speaks its
 * toString text, followed by the action labels.
 */
package oracle.cloud.bots.mobile.core.payload;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RawMessagePayload implements MessagePayload {

    public JSONObject payload;
    public List<Action> actions;
    public List<Action> globalActions;

    public RawMessagePayload(JSONObject payload, List<Action> actions, List<Action> globalActions){
        this.payload=payload;
        this.actions=actions;
        this.globalActions=globalActions;
    }

    @Override
    public void setHeaderText(String text) {

    }

    @Override
    public String getHeaderText() {
        return null;
    }

    @Override
    public void setFooterText(String text) {

    }

    @Override
    public String getFooterText() {
        return null;
    }

    @Override
    public List<Action> getActions() {
        return actions;
    }

    @Override
    public List<Action> getGlobalActions() {
        return globalActions;
    }


    @Override
    public Map<String,Object> getMetadata() {
        return null;
    }

    @Override
    public MessageType getType() {
        return MessageType.RAW;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }
}
