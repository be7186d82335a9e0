package oracle.cloud.bots.mobile.core.payload;

/**
 * Action of type CALL; the phone number is dialled when the action is chosen.
 */
public class CallAction extends Action {
    public String phoneNumber;

    public CallAction(String label, String imageUrl, String phoneNumber){
        super(label, imageUrl, ActionType.CALL);
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
