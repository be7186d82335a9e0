/*
 * Carries a location message built around one Geolocation, and getType always answers LOCATION.
 * The geolocation and action lists are fixed at construction, while header, footer and metadata
 * are set later through setters.
 */
package oracle.cloud.bots.mobile.core.payload;

import java.util.List;
import java.util.Map;

/**
 * A message carrying a location; fields a constructor does not take stay null.
 */
public class LocationMessagePayload implements MessagePayload {

    public Geolocation geoLocation;
    public String headerText;
    public String footerText;
    public List<Action> actions;
    public List<Action> globalActions;
    public Map<String, Object> metadata;

    /**
     * Leaves actions and globalActions null, so code reading them must allow for null rather than
     * an empty list.
     */
    public LocationMessagePayload(Geolocation geoLocation){
        this.geoLocation = geoLocation;
    }

    /**
     * Stores the given lists themselves, not copies; metadata still starts null.
     */
    public LocationMessagePayload(Geolocation geoLocation, List<Action> actions, List<Action> globalActions){
        this.geoLocation = geoLocation;
        this.actions = actions;
        this.globalActions = globalActions;
    }

    public Geolocation getGeoLocation() {
        return geoLocation;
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
        return MessageType.LOCATION;
    }
}
