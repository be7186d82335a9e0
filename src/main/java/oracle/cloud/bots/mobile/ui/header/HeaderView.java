/*
 * Commands the header presenter gives its screen: show or hide the connection status and the
 * clear, notification sound and audio response buttons, switch each toggle's icon, set texts, and
 * confirm clearing.
 */
package oracle.cloud.bots.mobile.ui.header;

import oracle.cloud.bots.mobile.ui.base.BaseView;

public interface HeaderView extends BaseView {
    void hideAudioResponseButton();
    void showAudioResponseOn();
    void showNotificationSoundOn();
    void hideClearButton();
    void showClearMessagesDialog();
    void showConnectionStatus();
    void showToast(int message);
    void setTitle(String title);
    void setConnectionStatus(String statusText);
    void showClearButton();
    void showNotificationSoundButton();
    void showNotificationSoundOff();
    void hideConnectionStatus();
    void showAudioResponseOff();
    void showAudioResponseButton();
    void hideNotificationSoundButton();
}
