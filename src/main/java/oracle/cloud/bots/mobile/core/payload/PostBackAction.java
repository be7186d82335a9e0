/*
 * Action whose type is fixed to POSTBACK and which carries an arbitrary postBack object that
 * setPostBack can replace.
 */
package oracle.cloud.bots.mobile.core.payload;

public class PostBackAction extends Action {
    public Object postBack;


    public PostBackAction(String label, String imageUrl, Object postBack){
        super(label, imageUrl, ActionType.POSTBACK);
        this.postBack = postBack;
    }

    public Object getPostBack() {
        return postBack;
    }

    public void setPostBack(Object postBack) {
        this.postBack = postBack;
    }
}
