package oracle.cloud.bots.mobile.ui.header;

import android.text.TextUtils;

import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.ui.R;
import oracle.cloud.bots.mobile.ui.base.BasePresenter;
import oracle.cloud.bots.mobile.ui.util.AppPreferences;

/**
 * Drives the header from BotsConfiguration and stored preference flags. configuration is null
 * until refreshHeader reads it, and every IfEnabled step does nothing while it is null.
 */
public class HeaderPresenter<V extends HeaderView, I extends HeaderModel> extends BasePresenter<V, I> {

    /**
     * Listener for the events of the header presenter
     */
    public interface HeaderListener {
        void onBack();
        void onClearConfirmed();
    }

    /**
     * This field holds the header event listener, not the HeaderView returned by getView().
     */
    private HeaderListener view;

    private BotsConfiguration configuration;
    private boolean subtitleShown;

    /**
     * Header constructor
     * @param appPreferences AppPreferences object required
     */
    HeaderPresenter(AppPreferences appPreferences) {
        super((I) new HeaderModel(appPreferences));
    }

    /**
     * Shows the subtitle
     * @return a boolean flag with the result of subtitle
     */
    private boolean showSubtitle() {
        // Reset first, so a subtitle removed from the configuration no longer blocks status
        // updates after a refresh.
        subtitleShown = false;

        if (!TextUtils.isEmpty(getSubtitleText())) {
            getView().setConnectionStatus(getSubtitleText());
            getView().showConnectionStatus();
            subtitleShown = true;
        }

        return subtitleShown;
    }

    /**
     * Returns the subtitle if configured
     * @return the subtitle if available
     */
    private String getSubtitleText() {
        // Without a configuration this returns an empty string, so showSubtitle returns false.
        return configuration != null ? configuration.getSubtitle() : "";
    }

    /**
     * Returns the title if configured
     * @return the title if available
     */
    private String getTitleText() {
        return configuration != null ? configuration.getTitle() : "";
    }

    /**
     * Displays the header connection status
     */
    private void showConnectionStatusIfEnabled() {
        if (configuration != null) {
            if (configuration.isShowConnectionStatus()) {
                getView().showConnectionStatus();
            }
        }
    }

    /**
     * Displays the header clear button
     */
    private void showClearButtonIfEnabled() {
        if (configuration != null) {
            if (configuration.isEnableClearMessage()) {
                getView().showClearButton();
            }
        }
    }

    /**
     * Displays the header notification sound button
     */
    private void showNotificationSoundIfEnabled() {
        if (configuration != null) {
            if (configuration.isEnableNotificationSoundSetting()) {

                // Notification sound counts as on when no preference has been stored yet.
                if (getModel().getFlag("odaas_notification_sound", true)) {
                    getView().showNotificationSoundOn();
                } else {
                    getView().showNotificationSoundOff();
                }

                getView().showNotificationSoundButton();
            }
        }
    }

    /**
     * Displays the header audio response button
     */
    private void showAudioResponseIfEnabled() {
        if (configuration != null) {
            if (configuration.isEnableSpeechSynthesis()) {
                // Until the user toggles it, the default is the inverse of
                // isInitSpeechSynthesisMuted; after a toggle, the stored flag wins.
                if (getModel().getFlag("odaas_bot_audio_response", !configuration.isInitSpeechSynthesisMuted())) {
                    getView().showAudioResponseOn();
                } else {
                    getView().showAudioResponseOff();
                }

                getView().showAudioResponseButton();
            }
        }
    }

    /**
     * Stops the audio response if playing
     */
    private void stopAudioIfPlaying() {
        if (configuration != null) {
            if (configuration.isEnableSpeechSynthesis()) {
                if (getModel() != null && getModel().isSpeaking()) {
                    getModel().stopAudioResponse();
                }
            }
        }
    }

    /**
     * Checks whether there are any messages or not
     * @return A boolean flag with the result
     */
    private boolean hasNoMessages() {
        // Returns false when the model is null, so onClearClicked shows the dialog in that case.
        // An empty list leads to the toast instead.
        return getModel() != null && getModel().loadConversations().size() == 0;
    }

    /**
     * Refresh the header view
     */
    void refreshHeader() {
        if (getView() != null && getModel() != null) {
            configuration = getModel().getConfiguration();

            getView().setTitle(getTitleText());
            // Everything is hidden first and then re-shown as the configuration allows, so a
            // refresh after a configuration change leaves no stale controls visible.
            getView().hideConnectionStatus();

            getView().hideClearButton();
            getView().hideNotificationSoundButton();
            getView().hideAudioResponseButton();

            // A subtitle takes precedence, so the status line is shown even when
            // isShowConnectionStatus is false.
            if (showSubtitle()) {
                getView().showConnectionStatus();
            } else {
                showConnectionStatusIfEnabled();
            }

            showClearButtonIfEnabled();
            showNotificationSoundIfEnabled();
            showAudioResponseIfEnabled();
        }
    }

    /**
     * Sets the listener
     * @param view The HeaderListener interface that is handling header events
     */
    void setListener(HeaderListener view) {
        this.view = view;
    }

    /**
     * Returns the status of the subtitle
     * @return A boolean flag indicating the state of the subtitle
     */
    boolean isSubtitleShown() {
        return subtitleShown;
    }

    /**
     * Respond when the clear button is clicked
     */
    void onClearClicked() {
        // Audio stops before the dialog or toast, even if the user then cancels.
        stopAudioIfPlaying();

        if (getView() != null) {
            if (!hasNoMessages()) {
                getView().showClearMessagesDialog();
            } else {
                getView().showToast(R.string.odaas_no_messages_to_clear);
            }
        }
    }

    /**
     * Clear the messages if requested to do so
     */
    void clearMessagesConfirmed() {
        // Do the clearing
        if (getModel() != null && getModel().clearHistory()) {
            if (view != null) {
                view.onClearConfirmed();
            }
        }
    }

    /**
     * Toggle the notification sound and save the user's preference
     */
    void onNotificationSoundToggled() {
        if (getView() != null && getModel() != null) {
            // Reads the flag with the same default of true as showNotificationSoundIfEnabled, so
            // the icon and the toggle agree.
            if (getModel().getFlag("odaas_notification_sound", true)) {
                getView().showNotificationSoundOff();
                saveSetting("odaas_notification_sound", false);
            } else {
                getView().showNotificationSoundOn();
                saveSetting("odaas_notification_sound", true);
            }
        }
    }

    /**
     * Toggle audio response and save the user's preference
     */
    void onAudioResponseToggled() {
        // Clicks are ignored until refreshHeader has loaded a configuration.
        if (getView() != null && getModel() != null && configuration != null) {
            if (getModel().getFlag("odaas_bot_audio_response", !configuration.isInitSpeechSynthesisMuted())) {
                getView().showAudioResponseOff();
                saveSetting("odaas_bot_audio_response", false);
                // Muting stops playback at once; unmuting does not start any playback.
                getModel().stopAudioResponse();
            } else {
                getView().showAudioResponseOn();
                saveSetting("odaas_bot_audio_response", true);
            }
        }
    }

    /**
     * Respond when the back button is clicked
     */
    void onBackClicked() {
        // The back click is forwarded only once a listener has been set, which happens in onStart.
        if (view != null) {
            view.onBack();
        }
    }

    private void saveSetting(String flagId, boolean flagValue) {
        // getModel() is not checked here; every caller checks it first.
        getModel().setFlag(flagId, flagValue);
    }
}
