/*
 * Callbacks for card interactions; CardAdapter in this package calls onImageClicked with a loaded
 * image's URL and onActionClicked with a tapped action.
 */
package oracle.cloud.bots.mobile.ui.adapter;

import oracle.cloud.bots.mobile.core.payload.Action;

public interface CardActionListener {
    void onDocumentSelected(String url);

    void onLocationSelected(double latitude, double longitude);

    void onActionClicked(Action action);

    void onImageClicked(String imageUrl);

    void onResendText(String text);

    void onDownloadRequested(String url);
}
