package oracle.cloud.bots.mobile.ui.conversation;

import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.payload.PostBackAction;
import oracle.cloud.bots.mobile.ui.base.BasePresenter;
import oracle.cloud.bots.mobile.ui.util.AppPreferences;

/**
 * Class implementation of {@link BasePresenter}.
 * 
 */
public class ConversationPresenter<V extends ConversationView, I extends ConversationInteractor>
    extends BasePresenter<V, I>  {

  /**
   * Used to indicate state.
   */
  private boolean connected;

  /**
   * Listener for presenter.
   */
  private Listener listener;

  /**
   * Constructor.
   * 
   * @param pref
   *            Application preferences.
   */
  ConversationPresenter(AppPreferences pref) {
    super((I) new ConversationInteractor(pref));
  }

  /**
   * Displays messages if any.
   */
  private void showMessagesIfAny() {
    // An empty conversation leaves the view's list unbuilt.
    if (getView() != null && getModel() != null && getModel().getMessages().size() > 0) {
      getView().setupMessageList();
    }
  }

  /**
   * Stop interaction with the bot and interrupt speech, if enabled in the configuration.
   */
  private void stopSpeechIfEnabled() {
    // Speech is only interrupted when speech synthesis is enabled and the model reports it is
    // speaking. A null configuration does nothing.
    if (getModel() != null && getModel().getConfiguration() != null
            && getModel().getConfiguration().isEnableSpeechSynthesis()) {
      if (getModel().isSpeaking()) {
        getModel().stopSpeech();
      }
    }
  }

  /**
   * Sets up the message list once the view is attached.
   */
  void onViewAttached() {
     showMessagesIfAny();
  }

  /**
   * Allows to set a listener which should exist for the lifecycle of the {@link ConversationFragment}
   * @param listener
   */
  void setListener(final Listener listener) {
    this.listener = listener;
  }

  /**
   * Play a notification sound.
   */
  void playNotificationSound() {
    // Determines whether configuration or preference will be used, then play if enabled/valid.
    if (getModel() != null && getView() != null) {
      BotsConfiguration config = getModel().getConfiguration();
      if (config != null) {
        // When the setting switch is on, the user preference "odaas_notification_sound" decides,
        // defaulting to true. Otherwise only the configuration flag decides. A null configuration
        // never plays sound.
        if (config.isEnableNotificationSoundSetting()) {
          // Configuration is set to enable sound through preferences
          boolean soundEnabledPreference = getModel().getFlag("odaas_notification_sound", true);
          if (soundEnabledPreference) {
            getView().playNotificationSound();
          }
        } else {
          if (config.isEnableNotificationSound()) { // configuration says always play sound
            getView().playNotificationSound();
          }
        }
      }
    }
  }

  /**
   * Stops speech if config is enabled, and also notify listener.
   */
  void onLocationAction() {

    // The listener is notified even when no speech was stopped.
    stopSpeechIfEnabled();

    if (listener != null) {
      listener.onLocationRequested();
    }
  }

  /**
   * Used to indicate whether the presenter is connected.
   * @return boolean - whether the bot connection is up.
   */
  public boolean isConnected() {
    return connected;
  }

  /**
   * Sends a text message, stopping ongoing speech first
   * if enabled in the configuration.
   */
  void sendMessage(final String text) {
    if (getModel() != null) {
      // Ongoing speech is stopped before the new message goes out. Nothing is sent while the model
      // is null.
      stopSpeechIfEnabled();
      getModel().sendMessage(text);
    }
  }

  /**
   * Sends a postback, stopping ongoing speech first
   * if enabled in the configuration.
   *
   * @param action
   */
  void sendPostBack(final PostBackAction action) {
    if (getModel() != null) {
      stopSpeechIfEnabled();
      getModel().sendPostBack(action);
    }
  }

  /**
   * Allows to set whether the presenter is connected.
   * @param isConnected
   */
  void setConnected(boolean isConnected) {
    // The view refreshes only on an actual state change, and only while both view and model are
    // attached.
    boolean changed = isConnected != connected;
    connected = isConnected;
    if (getView() != null && getModel() != null && changed) {
      getView().refreshMessages();
    }
  }

  /**
   * Interface implemented by interested (consuming) classes.
   */
  public interface Listener {
    /**
     * Called when a location action was selected.
     */
    void onLocationRequested();
  }
}
