package oracle.cloud.bots.mobile.ui.adapter;

import oracle.cloud.bots.mobile.core.payload.Action;

/**
 * Receives user interactions from card views; CardAdapter calls onActionClicked and
 * onImageClicked.
 */
public interface CardActionListener {
    void onPayloadSelected(String payload);

    void onLocationSelected(double latitude, double longitude);

    void onActionClicked(Action action);

    void onImageClicked(String imageUrl);

    void onUrlSelected(String url);

    void onTextSubmitted(String text);
}
