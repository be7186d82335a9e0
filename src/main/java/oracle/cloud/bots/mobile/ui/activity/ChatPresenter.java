/*
 * Drives the chat screen from bot client events: it registers itself as the client's event
 * listener when the conversation starts, then turns received messages, sent messages, errors and
 * status changes into calls on the ChatView. The active flag, set by startConversation and cleared
 * by pauseSpeech and stopSpeech, decides whether an incoming message goes into the list (with
 * sound and optional speech) or becomes a notification. A Handler timer shows a responding status
 * after each send and restores the normal status when the bot replies or the configured timeout
 * passes. View and model are null-checked before use because detach clears both.
 */
package oracle.cloud.bots.mobile.ui.activity;

import android.os.Handler;
import android.text.TextUtils;

import oracle.cloud.bots.mobile.core.ConnectionStatus;
import oracle.cloud.bots.mobile.core.EventListener;
import oracle.cloud.bots.mobile.core.payload.ErrorMessagePayload;
import oracle.cloud.bots.mobile.core.payload.Geolocation;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.util.DateTimeUtils;
import oracle.cloud.bots.mobile.ui.R;
import oracle.cloud.bots.mobile.ui.base.BasePresenter;
import oracle.cloud.bots.mobile.ui.conversation.ConversationPresenter;
import oracle.cloud.bots.mobile.ui.header.HeaderPresenter;
import oracle.cloud.bots.mobile.ui.util.AppPreferences;
import oracle.cloud.bots.mobile.ui.fragment.footer.FooterPresenter;

/**
 * Presenter for the chat view.
 */
public class ChatPresenter<V extends ChatView, I extends BotsInteractor> extends BasePresenter<V, I>
        implements
        EventListener,
        ConversationPresenter.Listener,
        HeaderPresenter.HeaderListener,
        FooterPresenter.FooterCallback {

    /**
     * Holds only the most recently scheduled task, so removeCallbacks can cancel only that one;
     * onLocationSent cancels before scheduling, which keeps at most one pending.
     */
    private Runnable typingRunnable;
    /**
     * The no-argument constructor binds it to the Looper of the thread that builds the presenter,
     * so typing timers run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * True while the chat is in the foreground, from startConversation until pauseSpeech or
     * stopSpeech.
     */
    private boolean active;

    public ChatPresenter(AppPreferences preferences) {
        super((I) new BotsInteractor(preferences));
    }

    private void showNotification(Message message) {
        getView().showNotification(message);
    }

    /**
     * Updates the view with the new typing status
     */
    private void updateTypingStatus() {
        // With the typing indicator on and connection status configured hidden, the bar that
        // onLocationSent showed is hidden again; in every other case, including a null
        // configuration, the current connection status is pushed back to the view, replacing the
        // responding text.
        if (getModel() != null) {
            if (getView() != null && getModel().getConfiguration() != null &&
                    (!getModel().getConfiguration().isShowConnectionStatus() &&
                            getModel().getConfiguration().showTypingIndicator())) {
                getView().hideConnectionStatus();
            } else {
                onStatusChange(getModel().getConnectionStatus());
            }
        }
    }

    /**
     * Updates the view.
     */
    private void refreshView() {
        if (getView() != null) {
            getView().refreshMessages();
        }
    }

    /**
     * Schedules timer to refresh the typing indicator
     */
    private void scheduleTypingIndicator() {
        // A new task is built on each call, so the field must be replaced before posting for a
        // later cancel to find it.
        typingRunnable = new Runnable() {
            @Override
            public void run() {
                updateTypingStatus();
            }
        };
        // The timeout is in seconds: a value of 30 becomes a 30000 ms delay. Model and
        // configuration are not checked here because the only caller has already checked them.
        handler.postDelayed(typingRunnable,
                DateTimeUtils.secToMilliSec(getModel().getConfiguration().getTypingIndicatorTimeout()));
    }

    /**
     * Cancels the timer
     */
    private void cancelTypingIndicator() {
        if (handler != null) {
            handler.removeCallbacks(typingRunnable);
        }
    }

    private boolean isActive() {
        return active;
    }

    @Override
    public void onSpeechStarting() {
        if (getView() != null) {
            getView().pauseMedia();
        }
    }

    @Override
    public void onLocationRequested() {
        if (getView() != null) {
            getView().requestLocation();
        }
    }

    @Override
    public void onClearConfirmed() {
        if (getView() != null) {
            getView().clearMessages();
        }
    }

    /**
     * Start speech service
     */
    public void startSpeech() {
        if (getModel() != null && getModel().getConfiguration() != null &&
                getModel().getConfiguration().isEnableSpeechSynthesis()) {
            getModel().initSpeechSynthesis();
        }
    }


    /**
     * Unlike stopSpeech, this shuts the audio response down, and apart from clearing the flag it
     * does nothing when the view or model is missing.
     */
    public void pauseSpeech() {
        this.active = false;
        if (getView() != null && getModel() != null) {
            getView().setActivityShown(this.active);
            if (getModel().getConfiguration() != null && getModel().getConfiguration().isEnableSpeechSynthesis()) {
                getModel().shutdownAudioResponse();
            }
        }
    }


    /**
     * Marks the activity hidden, stops location updates, pauses media and stops the audio response
     */
    public void stopSpeech() {
        this.active = false;
        if (getView() != null) {
            getView().setActivityShown(this.active);
            getView().stopLocationUpdates();
            getView().pauseMedia();
        }
        if (getModel() != null && getModel().getConfiguration() != null
                && getModel().getConfiguration().isEnableSpeechSynthesis()) {
            getModel().stopAudioResponse();
        }
    }

    /**
     * Start listening to events and resets the status text.
     */
    public void startConversation() {
        // Set before registering as listener, so a message delivered from then on is handled as
        // visible rather than as a notification.
        this.active = true;
        if (getView() != null && getModel() != null) {
            getView().setActivityShown(active);
            getView().cancelNotifications();
            getModel().setEventListener(this);
            onStatusChange(getModel().getConnectionStatus());
            getModel().clearUnreadCount();
            getView().findConversationFragment();
            getView().updateMessages();
        }
    }

    /**
     * Pauses media and stops the audio response
     */
    public void endConversation() {
        if (getView() != null) {
            getView().pauseMedia();
        }
        if (getModel() != null && getModel().getConfiguration() != null
                && getModel().getConfiguration().isEnableSpeechSynthesis()) {
            getModel().stopAudioResponse();
        }
    }

    public void requestLocationAccess() {
        if (getView() != null) {
            getView().requestLocationAccess();
        }
    }

    @Override
    public void onAttachmentComplete() {
        refreshDataAfterAttachment();

    }

    private void refreshDataAfterAttachment() {
        if (getView() != null) {
            getView().hideProgress();
            refreshView();
        }
    }

    /**
     * Callback when a message is received
     *
     * @param message the received message
     */
    @Override
    public void onMessageReceived(Message message) {
        if (getView() == null || getModel() == null) {
            return;
        }

        if (message != null) {
            if (isActive()) {
                getModel().clearUnreadCount();
                refreshView();
                getView().playNotification();
                if (getModel().getConfiguration() != null) {
                    if (getModel().getConfiguration().isEnableSpeechSynthesis()) {
                        // A stored preference wins. With none stored, speech defaults to on unless
                        // the configuration starts muted: isInitSpeechSynthesisMuted true and no
                        // saved flag give false, so nothing is spoken.
                        boolean isSpeechSynthesisAllowed = getModel().getFlag(
                                "odaas_bot_audio_response",
                                !getModel().getConfiguration().isInitSpeechSynthesisMuted());
                        if (isSpeechSynthesisAllowed) {
                            getModel().startAudioResponse(message.getTextForSpeechSynthesis());
                        }
                    }
                }
            } else {
                // When the chat is not in the foreground the message only raises a notification,
                // and the unread count is not cleared.
                showNotification(message);
            }
        }

        // Runs even for a null message: when no subtitle is configured, a reply ends the
        // responding state by restoring the status and cancelling the pending timer.
        if (getModel().getConfiguration() != null && TextUtils.isEmpty(getModel().getConfiguration().getSubtitle())) {
            updateTypingStatus();
            cancelTypingIndicator();
        }

    }

    /**
     * Callback when a message is sent
     *
     * @param message the sent message
     */
    @Override
    public void onMessageSent(Message message) {
        refreshView();
        // Reuses the responding indicator logic, so sending text and sending a location start the
        // same typing timer.
        onLocationSent();
    }

    /**
     * Callback during connection status change
     *
     * @param status the changed status
     */
    @Override
    public void onStatusChange(ConnectionStatus status) {
        if (getView() != null) {
            getView().onStatusChange(status);
        }
    }

    public void sendLocation(Geolocation geolocation) {
        if (getModel() != null) {
            getModel().sendLocation(geolocation);
            refreshView();
        }
    }

    @Override
    public void onBack() {
        if (getView() != null) {
            getView().close();
        }
    }

    @Override
    public void onLocalError(Message message) {
        if (getView() == null) {
            return;
        }

        if (!isActive()) {
            getView().showNotification(message);
        } else {
            // Reached only while active; the cast requires the error message to carry an
            // ErrorMessagePayload.
            ErrorMessagePayload errorMessagePayload = (ErrorMessagePayload) message.getPayload();
            getView().showError(errorMessagePayload.getMessage());
        }
    }

    @Override
    public void onLocationSent() {
        // Applies only while active, with the typing indicator enabled and no configured subtitle.
        if (getView() != null && getModel() != null && active) {
            if (getModel().getConfiguration() != null &&
                    getModel().getConfiguration().showTypingIndicator() &&
                    TextUtils.isEmpty(getModel().getConfiguration().getSubtitle())) {
                getView().showStatus(R.string.odaas_bot_status_responding);

                // If the configuration hides connection status, the bar is shown just for the
                // responding text; updateTypingStatus hides it again when the timer fires or a
                // reply arrives.
                if (!getModel().getConfiguration().isShowConnectionStatus()) {
                    getView().showConnectionStatus();
                }

                // Cancelling first restarts the timeout on every send instead of stacking tasks.
                cancelTypingIndicator();
                scheduleTypingIndicator();
            }
        }
    }

    /**
     * Maps each status to text and indicator; only CONNECTED sets both to the connected state, and
     * values not listed change nothing.
     */
    public void updateConnectionStatus(ConnectionStatus status) {
        if (getView() != null) {
            if (status != null) {
                switch (status) {
                    case DISCONNECTED:
                        getView().setStatusText(false, R.string.odaas_bot_status_disconnected);
                        getView().setConnectionIndicator(false);
                        break;
                    case CONNECTING:
                        getView().setStatusText(false, R.string.odaas_bot_status_connecting);
                        getView().setConnectionIndicator(false);
                        break;
                    case CONNECTED:
                        getView().setStatusText(true, R.string.odaas_bot_status_connected);
                        getView().setConnectionIndicator(true);
                        break;
                }
            } else {
                // A null status shows as connecting through showStatus instead of setStatusText,
                // leaving the indicator untouched.
                getView().showStatus(R.string.odaas_bot_status_connecting);
            }
        }
    }
}
