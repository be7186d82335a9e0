package oracle.cloud.bots.mobile.ui.fragment.footer;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;

import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.BotsSpeechModel;
import oracle.cloud.bots.mobile.core.BotsSpeechResult;
import oracle.cloud.bots.mobile.core.IBotsSpeechListener;
import oracle.cloud.bots.mobile.core.ShareMenuItem;
import oracle.cloud.bots.mobile.core.payload.ErrorMessagePayload;
import oracle.cloud.bots.mobile.core.payload.FileWrapper;
import oracle.cloud.bots.mobile.core.payload.Geolocation;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;
import oracle.cloud.bots.mobile.ui.R;
import oracle.cloud.bots.mobile.ui.base.BasePresenter;
import oracle.cloud.bots.mobile.ui.utils.FileTypes;

/**
 * Presenter for the chat footer: text input, the send/cancel/mic button, speech recognition and
 * the attachment menu. It reads its settings once, in initialize().
 */
public class FooterPresenter<V extends FooterView, I extends BotsFooterPresenter> extends BasePresenter<V, I> {

    private static final String TAG = "c";

    private FooterCallback callback;
    private Handler handler;

    private BotsConfiguration configuration;


    public interface FooterCallback {

        void onLocalError(Message message);

        void onLocationSent();

        void onSpeechStarting();
    }


    // Speech Recognition Context Helpers
    private String lastUtterance;
    private String requestId;
    private String textPrefix;

    FooterPresenter() {
        super((I) new BotsFooterPresenter());
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Does nothing until both view and model exist. It must run before any speech result arrives,
     * because SpeechListener posts to the handler created here.
     */
    void initialize() {
        if (getView() == null || getModel() == null) {
            return;
        }

        // A no-argument Handler binds to the calling thread's Looper, so delayed speech work runs
        // on the thread that called initialize().
        handler = new Handler();

        this.configuration = getModel().getBotsConfiguration();

        updateSpeechButton();

        // Restores a saved draft into the input field.
        if (!TextUtils.isEmpty(getView().getDraftText())) {
            getView().setInputText(getView().getDraftText());
        }

        updateAttachmentMenu();
    }

    private void updateSpeechButton() {
        if (isSpeechRecognitionEnabled()) {
            getView().setMicButton(R.drawable.ic_odaas_mic, R.string.odaas_content_desc_button_speak, R.string.odaas_button_tag_speak);
            // Default state is enabled if auto send is not enabled
            if (configuration != null && !configuration.isEnableSpeechRecognitionAutoSend()) {
                getView().showSpeechSendButton(true);
            }
        } else {
            getView().setSendButtonState(false, false);
            getView().describeSendButton();
        }
    }

    /**
     * Clear and reset the share menu
     */
    private void updateAttachmentMenu() {
        if (configuration != null && configuration.isEnableAttachment()) {
            getView().createAttachmentMenu();
            getView().describeAttachButton();

            // Share-location is always hidden here, whatever the configured share items say.
            getView().hideMenuItem(R.id.odaas_menuitem_share_location);

            if (!configuration.getShareMenuItems().contains(ShareMenuItem.CAMERA)) {
                getView().hideMenuItem(R.id.odaas_menuitem_capture_photo);
            } else {
                getView().hideCameraItem();
            }

            if (!configuration.getShareMenuItems().contains(ShareMenuItem.VISUAL)) {
                getView().hideMenuItem(R.id.odaas_menuitem_share_visual);
            }

            if (!configuration.getShareMenuItems().contains(ShareMenuItem.AUDIO)) {
                getView().hideMenuItem(R.id.odaas_menuitem_share_audio);
            }

            if (!configuration.getShareMenuItems().contains(ShareMenuItem.FILE)) {
                getView().hideMenuItem(R.id.odaas_menuitem_share_file);
            }

            // Called only after every hide, so the view sees the final set of items.
            getView().setAttachmentMenuListener();
        } else {
            getView().setFooterStartPadding();
            getView().hideAttachmentButton();
        }
    }

    private void clearSpeechState() {
        this.textPrefix = null;
        this.requestId = null;
        this.lastUtterance = null;
    }

    private void stopSpeechPlayback() {
        if (configuration != null && configuration.isEnableSpeechSynthesis() && getModel() != null && getModel().isSpeaking()) {
            getModel().stopBotAudioResponse();
        }
    }

    /**
     * The send button's tag decides the action. The send tag sends the trimmed text and ignores
     * blank or null text; any other tag signals onSpeechStarting and starts speech.
     */
    void onSendButtonClicked(String text) {
        // Stop any bot audio playback
        stopSpeechPlayback();

        if (getView() == null) {
            return;
        }

        if (getView().getSendButtonTag() == R.string.odaas_button_tag_send) {
            if (text != null && !TextUtils.isEmpty(text.trim())) {
                sendText(text.trim(), null);
            }
        } else {
            if (callback != null) {
                callback.onSpeechStarting();
            }

            getView().startSpeech();
        }
    }

    /**
     * Toggles recording and passes silent = true to a stop. The recognized text moves into the
     * input field only when auto-send is off; otherwise the input is cleared.
     */
    void onCancelClicked() {
        if (getView() == null || configuration == null) {
            return;
        }

        toggleRecording(true);

        getView().hideSpeechView(!configuration.isEnableSpeechRecognitionAutoSend(), true);
    }

    boolean isSpeechRecognitionEnabled() {
        return configuration != null && configuration.isEnableSpeechRecognition();
    }

    boolean isAutoSendEnabled() {
        return configuration != null && configuration.isEnableSpeechRecognitionAutoSend();
    }

    public void onAttachClicked() {
        if (getView() != null) {
            getView().showAttachmentMenu();
        }
    }

    /**
     * Keeps the typed text as textPrefix only when it is non-empty, so an empty input does not
     * wipe an earlier prefix. toggleRecording toggles, so this starts recording if none is
     * running.
     */
    public void startListening() {
        if (getView() != null) {
            String inputText = getView().getInputText();

            if (!TextUtils.isEmpty(inputText)) {
                this.textPrefix = inputText;
            }

            getView().showSpeechView(inputText);
            toggleRecording(false);
        }
    }

    /**
     * Empty text enables the send button as the mic and dims the speech-send button unless
     * auto-send is on, or dims the send button when speech is off. Non-empty text enables the send
     * button, with the send icon when auto-send is on, or the speech-send button when speech is on
     * and auto-send off.
     */
    void updateSendButton(String responseText) {
        if (getView() == null) {
            return;
        }

        if (TextUtils.isEmpty(responseText)) {
            if (isSpeechRecognitionEnabled()) { // Show speech recognition UI
                clearSpeechState();
                getView().setSendButtonState(false, true);
                getView().setMicButton(R.drawable.ic_odaas_mic, R.string.odaas_content_desc_button_speak, R.string.odaas_button_tag_speak);

                if (!isAutoSendEnabled()) {
                    getView().setSendButtonState(true, false);
                }
            } else {
                getView().setSendButtonState(false, false);
            }
        } else {
            if (isSpeechRecognitionEnabled()) {
                if (isAutoSendEnabled()) { // Show Send UI
                    getView().setSendButtonState(false, true);
                    getView().setMicButton(R.drawable.ic_odaas_send, R.string.odaas_content_desc_button_send, R.string.odaas_button_tag_send);
                } else { // Show Cancel UI
                    getView().setSendButtonState(true, true);
                }
            } else {// Has text
                getView().setSendButtonState(false, true);
            }
        }
    }

    void setCallback(FooterCallback callback) {
        this.callback = callback;
    }

    /**
     * Matching is case-insensitive containment. With lastUtterance "book a" and s "Book a flight",
     * the earlier requestId is reused as the prefix.
     */
    void sendSpeechText(String s) {
        if (s == null || TextUtils.isEmpty(s.trim())) {
            return;
        }

        // If the speech result has expanded upon the previous result, send the same request id as prefix
        String prefix = null;
        if (!TextUtils.isEmpty(lastUtterance) && s.toLowerCase().contains(lastUtterance.toLowerCase())) {
            prefix = requestId;
        }

        sendText(s.trim(), prefix);
    }

    void sendText(String text, String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            sendPayload(new TextMessagePayload(text));
        } else {
            sendPayload(new TextMessagePayload(text, prefix));
        }

        if (getView() != null) {
            getView().clearInputField();
        }
    }

    private void dispatchMessage(Message message) {
        if (getView() != null) {
            if (callback != null) {
                callback.onLocalError(message);
            }

            getView().hideUploadProgress();
        }
    }

    /**
     * silent only reaches stopRecording; when nothing is recording a new recording starts and the
     * flag is ignored.
     */
    void toggleRecording(boolean silent) {
        if (getModel() == null) {
            return;
        }

        if (getModel().isRecording()) {
            getModel().stopRecording(silent);
        } else {
            getModel().startRecording(new SpeechListener());
        }
    }

    private void sendPayload(TextMessagePayload payload) {
        if (getModel() == null) {
            return;
        }
        getModel().sendMessage(payload);
    }

    /**
     * location is dereferenced, so it must be non-null.
     */
    void sendLocation(Location location) {
        if (getModel() == null) {
            return;
        }

        stopSpeechPlayback();

        Geolocation geolocationPayload = new Geolocation(location.getLatitude(), location.getLongitude());

        getModel().sendLocation(geolocationPayload);

        if (callback != null) {
            callback.onLocationSent();
        }
    }

    /**
     * A file with null data produces a local error message from "BOT". It goes through the
     * callback like a sent message and also hides the upload progress.
     */
    void sendFile(FileWrapper file) {
        if (file.getData() == null) {
            Message message = new Message(new ErrorMessagePayload(file.getName() + " - Upload Failed. Invalid file type.", true), "BOT", new Date());
            dispatchMessage(message);
        } else if (getModel() != null) {
            // Stop any bot audio playback
            stopSpeechPlayback();

            // Content type comes from the file name only. "image/png" yields the top-level type
            // "image".
            String fileType = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
            String mimeType = null;
            if (fileType != null) {
                mimeType = fileType.split("/")[0];
            }
            // Extension is the text after the last dot: "report.final.pdf" gives "pdf", and a name
            // without a dot is its own extension. Matching is case-sensitive, and both the
            // extension and the media type must be listed.
            String[] parts = file.getName().split("\\.");
            String extension = null;
            if (parts.length > 0) {
                extension = parts[parts.length - 1];
            }
            if (Arrays.asList(FileTypes.SUPPORTED_EXTENSIONS).contains(extension) && Arrays.asList(FileTypes.SUPPORTED_MEDIA_TYPES).contains(mimeType)) {
                // 26214400 = 25 × 1024 × 1024 bytes. A file of exactly that size is accepted.
                if (file.getData().length > 26214400) {
                    Message message = new Message(new ErrorMessagePayload(file.getName() + " - Upload Failed. File size should not be more than 25MB.", true), "BOT", new Date());
                    dispatchMessage(message);
                } else {
                    getModel().sendAttachment(file);
                }
            } else {
                Message message = new Message(new ErrorMessagePayload(file.getName() + " - Upload Failed. Unsupported file type.", true), "BOT", new Date());
                dispatchMessage(message);
            }
        }
    }

    class SpeechListener implements IBotsSpeechListener {

        private SpeechListener() {
        }

        @Override
        public void onSuccess(String s) {

        }

        @Override
        public void onSuccess(BotsSpeechResult botsSpeechResult) {
            // Uses only the first model. An empty model list makes get(0) throw.
            BotsSpeechModel model = botsSpeechResult.getSpeakModelList().get(0);

            if (getView() == null || model == null || model.getUtterance() == null) {
                return;
            }

            lastUtterance = model.getUtterance();
            requestId = botsSpeechResult.getRequestId();

            getView().showPartialResult(lastUtterance);

            // Captures this result now and sends it when it runs, 200 ms later.
            final String utterance = lastUtterance;
            final String resultRequestId = requestId;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (isAutoSendEnabled() && !TextUtils.isEmpty(utterance.trim())) {
                        sendText(utterance.trim(), resultRequestId);
                    }

                    if (getView() != null) {
                        getView().hideSpeechView(!isAutoSendEnabled(), true);
                    }
                }
            };
            handler.postDelayed(r, 200);
        }

        @Override
        public void onActiveSpeechUpdate(byte[] rawData) {
            // Always 32 levels, one per bucket, for the view's level display.
            Float[] split = new Float[32];

            short[] us = new short[rawData.length / 2];

            // Combine little-endian byte pairs into 16-bit samples
            for (int i = 0; i < rawData.length / 2; i++) {
                // Example: bytes 0x34, 0x12 give the sample 0x1234.
                us[i] = (short) (((rawData[i * 2] & 0xff) | (rawData[i * 2 + 1] << 8) & 0xff00));
            }

            // With 1024 bytes there are 512 samples, 16 per bucket, giving exactly 32 buckets.
            int bucketSize = us.length / 32;

            int count = 0;

            // Level of each bucket in decibels from its root mean square
            for (int i = 0; i < us.length; i += bucketSize) {
                double average = 0;

                for (int j = i; j < i + bucketSize; j++) {
                    // The largest square is 32768² = 2³⁰, which fits in an int before it is added
                    // to the double.
                    average += us[j] * us[j];
                }
                average /= bucketSize;

                double magnitude = Math.sqrt(average);
                // 20·log10(RMS): an RMS of 1000 gives 60 dB, and a silent bucket gives negative
                // infinity.
                double result = Math.log10(magnitude) * 20;

                split[count] = (float) result;
                count++;
            }

            if (getView() != null) {
                getView().showAudioLevels(split);
            }
        }

        @Override
        public void onPartialResult(String s) {
            if (getView() == null) {
                return;
            }

            getView().showPartialResult(s);
        }

        @Override
        public void onError(String message) {
            // The log is gated by Log.isLoggable; the view still receives the message, even a null
            // one.
            if (Log.isLoggable(TAG, Log.ERROR) && message != null) {
                Log.e(TAG, message);
            }

            if (getView() != null) {
                getView().showSpeechError(message);
            }
        }

        @Override
        public void onOpen() {

        }

        @Override
        public void onClose(int code, String phrase) {
        }

    }

    /**
     * Joins with one space: prefix "hello" and text "world" give "hello world". textPrefix comes
     * from startListening and is cleared by clearSpeechState.
     */
    public String withPrefix(String text) {
        return (!TextUtils.isEmpty(textPrefix) ? (textPrefix + " ") : "") + text;
    }
}
