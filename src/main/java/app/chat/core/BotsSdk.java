package app.chat.core;

import android.app.Application;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bots.speech.AudioRateSelector;
import app.bots.speech.RecognizerState;
import app.speech.tts.SpeechSynthesizer;

import oracle.cloud.bots.mobile.core.BotsCallback;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.BotsSDKException;

/**
 * Entry object that owns the chat session and the optional speech recognizer and synthesizer.
 * Builder.build() creates it and connects it; the constructor alone opens no connection.
 */
public final class BotsSdk {

    public Application application;
    public BotsConfiguration configuration;
    public BotsCallback callback;

    public ChatServiceConnector connector;
    public SpeechSynthesizer speechSynthesizer;
    public AudioRateSelector speechRecognizer;

    public BotsSdk(@NonNull Application application, @NonNull BotsConfiguration configuration, @Nullable BotsCallback callback) {
        this.application = application;
        this.configuration = configuration;
        this.callback = callback;
    }

    /**
     * Creates a Builder object for configuring and building the Bots object.
     *
     * @return the builder object
     */
    public static Builder builder(){
        return new Builder();
    }

    /**
     * Returns true if the SDK is ready to send/receive messages.
     *
     * @return true if the chat service is ready, false otherwise.
     */
    public boolean isReady() {
        // Reports false until a session exists and has reached STARTED; only then is the
        // connection itself asked.
        if(connector != null && connector.state == ConnectionState.STARTED){
            return connector.botsService.connection.isReady();
        }
        return false;
    }

    /**
     * Returns true if the SDK has active connection with bot server.
     *
     * @return true if the active, false otherwise.
     */
    public boolean isActive() {
        if(connector != null && connector.state == ConnectionState.STARTED){
            return connector.botsService.connection.isActive();
        }
        return false;
    }

    /**
     * Deletes the stored and in-memory messages of the configured user.
     *
     * @return true if the history was cleared, false if the chat service is not started.
     */
    public boolean clearConversationHistory() {
        if(connector != null && connector.state == ConnectionState.STARTED){
            return connector.botsService.messageHandler.clearMessages();
        }
        return false;
    }

    /**
     * Marks every message of the configured user read.
     *
     * @return true if the messages were marked, false if the chat service is not started.
     */
    public boolean clearUnreadCount() {
        if(connector != null && connector.state == ConnectionState.STARTED){
            return connector.botsService.messageHandler.markAllRead();
        }
        return false;
    }

    /**
     * Returns true if the speech recognizer is already listening to capture audio.
     *
     * @return true if the speech recognizer is already listening.
     */
    public boolean isListening() {
        // False when speech recognition was not enabled (no recognizer) or the recognizer has no
        // state yet.
        boolean listening = false;
        if (speechRecognizer != null) {
            RecognizerState state = speechRecognizer.recognizerState;
            if (state != null) {
                listening = state.running.get();
            }
        }
        return listening;
    }

    /**
     * Returns true if the speech synthesizer is already speaking.
     *
     * @return true if the speech synthesizer is already speaking.
     */
    public boolean isSpeaking() {
        // False when speech synthesis was not enabled or the synthesizer has no TextToSpeech
        // instance.
        boolean speaking = false;
        if (speechSynthesizer != null) {
            TextToSpeech textToSpeech = speechSynthesizer.tts;
            if (textToSpeech != null) {
                speaking = textToSpeech.isSpeaking();
            }
        }
        return speaking;
    }

    /**
     * Builder is a helper class to construct {@link BotsSdk} object
     *
     */
    public final static class Builder{

        public Application application;
        public BotsConfiguration configuration;
        public BotsCallback callback;

        /**
         * Connects the session and then creates the speech components the configuration enables.
         * Any failure surfaces as a BotsSDKException and no object is returned.
         */
        public BotsSdk build() throws BotsSDKException {
            // Java assertions run only when enabled, so the explicit check below is what rejects a
            // null configuration.
            assert application != null;
            assert configuration != null;
            BotsSdk sdk = new BotsSdk(application, configuration, callback);
            if(sdk.configuration == null){
                throw new BotsSDKException("BotsConfiguration cannot be null");
            }

            // Exceptions from connect or speech setup are logged with their message, then replaced
            // by a fixed-text BotsSDKException.
            try {
                sdk.connector = new ChatServiceConnector(sdk.application);
                sdk.connector.connect(sdk.configuration, sdk.callback);

                // init speech recognizer
                if(sdk.configuration.isEnableSpeechRecognition()){
                    // Left null when recognition is disabled, which isListening() treats as not
                    // listening.
                    sdk.speechRecognizer = new AudioRateSelector(sdk.configuration);
                }

                // init speech synthesizer
                if(sdk.configuration.isEnableSpeechSynthesis() && sdk.speechSynthesizer == null) {
                    sdk.speechSynthesizer = new SpeechSynthesizer(sdk.application, sdk.configuration);
                }

                return sdk;
            } catch (Exception ex) {
                if (Log.isLoggable("a", Log.ERROR)) {
                    Log.e("a", "SDK Initialization Failed: "+ex.getMessage());
                }
                throw new BotsSDKException("SDK Initialization Failed!");
            }
        }
    }

}
