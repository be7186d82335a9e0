/*
 * Action fixed to the URL type that holds an address, changeable through setUrl.
 */
package oracle.cloud.bots.mobile.core.payload;

public class UrlAction extends Action {
    public String url;

    public UrlAction(String label, String imageUrl, String url){
        super(label, imageUrl, ActionType.URL);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
