package oracle.cloud.bots.mobile.ui.fragment.footer;

import androidx.annotation.NonNull;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.IBotsSpeechListener;
import oracle.cloud.bots.mobile.core.payload.FileWrapper;
import oracle.cloud.bots.mobile.core.payload.Geolocation;
import oracle.cloud.bots.mobile.core.payload.MessagePayload;
import oracle.cloud.bots.mobile.ui.base.ModelDelegate;

/**
 * Presenter for the {@link FooterFragment footer fragment}.
 */
public class BotsFooterPresenter extends ModelDelegate {

    /**
     * Returns the {@link BotsConfiguration} settings.
     *
     * @return {@link BotsConfiguration}
     * @see BotsConfiguration
     */
    public BotsConfiguration getBotsConfiguration() {
        // Every method here delegates to static Bots calls, so the presenter holds no state of its
        // own. Results reflect whatever Bots currently has configured.
        return Bots.getBotsConfiguration();
    }

    /**
     * See {@link Bots#isRecording()}.
     */
    boolean isRecording() {
        return Bots.isRecording();
    }

    /**
     * See {@link Bots#stopBotAudioResponse()}.
     */
    void stopBotAudioResponse() {
        Bots.stopBotAudioResponse();
    }

    /**
     * See {@link Bots#isSpeaking()}.
     */
    boolean isSpeaking() {
        return Bots.isSpeaking();
    }

    /**
     * See {@link Bots#stopRecording(boolean)}.
     */
    void stopRecording(boolean stopImmediately) {
        // stopImmediately is passed through unchanged to Bots.stopRecording.
        Bots.stopRecording(stopImmediately);
    }

    /**
     * See {@link Bots#startRecording(IBotsSpeechListener)}.
     */
    void startRecording(@NonNull IBotsSpeechListener listener) {
        // The listener must not be null; it receives the speech callbacks for this recording.
        Bots.startRecording(listener);
    }

    /**
     * See {@link Bots#sendMessage(MessagePayload)}.
     */
    void sendMessage(@NonNull MessagePayload messagePayload) {
        Bots.sendMessage(messagePayload);
    }

    /**
     * See {@link Bots#sendLocation(Geolocation)}.
     */
    void sendLocation(Geolocation location) {
        Bots.sendLocation(location);
    }

    /**
     * See {@link Bots#sendAttachment(FileWrapper)}.
     */
    void sendAttachment(FileWrapper fileWrapper) {
        Bots.sendAttachment(fileWrapper);
    }
}
