package oracle.cloud.bots.mobile.core.payload;

/**
 * Action of type LOCATION; choosing it sends the device's location.
 */
public class LocationAction extends Action {

    public LocationAction(String label, String imageUrl){
        super(label, imageUrl, ActionType.LOCATION);
    }
}
