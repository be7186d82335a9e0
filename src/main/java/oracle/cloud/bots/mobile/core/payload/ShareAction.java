/*
 * Action fixed to the SHARE type that carries the text to share; shareText has no setter.
 */
package oracle.cloud.bots.mobile.core.payload;

public class ShareAction extends Action {

    public String shareText;

    public ShareAction(String label, String imageUrl, String shareText){
        super(label, imageUrl, ActionType.SHARE);
        this.shareText = shareText;
    }

    public String getShareText() {
        return shareText;
    }
}
