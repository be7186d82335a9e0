package oracle.cloud.bots.mobile.ui.activity;

import oracle.cloud.bots.mobile.core.ConnectionStatus;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.ui.base.BaseView;

public interface ChatView extends BaseView {

    void showTypingBubble();

    void setConnectionIndicator(boolean isConnected);

    void showNewMessageIndicator();

    void requestLocation();

    void showSpeechReady();

    void clearError();

    void refreshMessages();

    void requestLocationAccess();

    void showLoadingIndicator();

    void hideProgress();

    void showTypingIndicator2();

    void hideTypingIndicator();

    void setStatusText(boolean isConnected, int statusMessage);

    void showTypingOnly();

    void enableInput();

    void stopLocationUpdates();

    void setInputEnabled(boolean input);

    void showStatus(int status);

    void onStatusChange(ConnectionStatus status);

    void showMessage(Message message);
}
