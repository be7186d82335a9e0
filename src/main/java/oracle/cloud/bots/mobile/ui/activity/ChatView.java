/*
 * Declares the screen operations that ChatPresenter drives: connection status display, message
 * list refresh, notifications, media and location handling, and activity visibility. The integer
 * arguments of setStatusText and showStatus receive string resource ids, as the presenter passes
 * R.string values.
 */
package oracle.cloud.bots.mobile.ui.activity;

import oracle.cloud.bots.mobile.core.ConnectionStatus;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.ui.base.BaseView;

public interface ChatView extends BaseView {

    void showConnectionStatus();

    void setConnectionIndicator(boolean isConnected);

    void playNotification();

    void requestLocation();

    void clearMessages();

    void close();

    void refreshMessages();

    void requestLocationAccess();

    void findConversationFragment();

    void hideProgress();

    void updateMessages();

    void pauseMedia();

    void setStatusText(boolean isConnected, int statusMessage);

    void hideConnectionStatus();

    void cancelNotifications();

    void stopLocationUpdates();

    void setActivityShown(boolean shown);

    void showStatus(int status);

    void onStatusChange(ConnectionStatus status);

    void showNotification(Message message);
}
