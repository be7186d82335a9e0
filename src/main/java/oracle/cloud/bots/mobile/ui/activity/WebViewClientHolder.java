/*
 * Binds the inner PageClient to a given activity through the qualified activity.super() call that
 * an inner superclass requires.
 */
package oracle.cloud.bots.mobile.ui.activity;

class WebViewClientHolder extends WebViewActivity.PageClient {
        final WebViewActivity activity;

    WebViewClientHolder(WebViewActivity activity) {
        activity.super();
        this.activity = activity;
    }
}
