package oracle.cloud.bots.mobile.core;

import app.chat.core.BotsSdk;
import app.chat.core.ChatMessageHandler;
import app.chat.core.ChatServiceConnector;
import app.chat.core.ConnectionState;
import app.chat.core.ListenerHolder;
import app.speech.message.SupportedLocales;
import app.bots.speech.AudioRateSelector;
import app.bots.speech.MessageUtils;
import app.bots.speech.RecognizerState;
import app.bots.speech.SpeechSession;
import app.bots.speech.SpeechSocket;
import app.speech.tts.SpeechSynthesizer;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.Collections;
import java.util.List;

import oracle.cloud.bots.mobile.core.internals.BotsService;
import oracle.cloud.bots.mobile.core.payload.FileWrapper;
import oracle.cloud.bots.mobile.core.payload.Geolocation;
import oracle.cloud.bots.mobile.core.payload.LocationMessagePayload;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.MessagePayload;
import oracle.cloud.bots.mobile.core.payload.PostBackAction;
import oracle.cloud.bots.mobile.core.payload.PostBackMessagePayload;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to use the Bots SDK features
 */
public final class Bots {
    /**
     * Process-wide SDK state. isInitialized() checks only this field, so every public method works
     * off whatever instance the last successful init built.
     */
    public static BotsSdk sdkInstance;
    /**
     * Assigned at the start of each init, before the SDK is built. The feature-flag checks below
     * read this field, not sdk.configuration.
     */
    public static BotsConfiguration configuration;

    /**
     * Shared "not initialized" log. Callers pass their own method name so the log shows which
     * public call came before init or after destroy.
     */
    public static void logNotInitialized(String methodName) {
        if (Log.isLoggable("Bots", Log.ERROR)) {
            Log.e("Bots", "Initialize SDK to perform this action: " + methodName);
        }
    }

    /** Clears the conversation history.
     * @return true if conversation history is cleared successfully.
     */
    public static boolean clearConversationHistory() {
        if (isInitialized()) {
            return sdkInstance.clearConversationHistory();
        }
        // Frame 0 of a fresh Throwable's stack trace is the calling method, so this logs
        // "clearConversationHistory".
        logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        return false;
    }

    /** clears the unread count.
     * @return true if the unread count is cleared.
     */
    public static boolean clearUnreadCount() {
        if (isInitialized()) {
            return sdkInstance.clearUnreadCount();
        }
        logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        return false;
    }

    /** Releases the chat service, speech synthesis and speech recognition, and resets the SDK state. */
    public static void destroy() {
        // When not initialized, nothing is released and only a log is written. Calling destroy
        // twice is therefore harmless.
        if (isInitialized()) {
            BotsSdk sdk = sdkInstance;
            // Teardown order is chat service, then speech synthesis, then speech recognition. Each
            // part is null-checked because init does not create synthesis or recognition on its
            // own.
            ChatServiceConnector connector = sdk.connector;
            if (connector != null) {
                BotsService botsService = connector.botsService;
                if (botsService != null) {
                    botsService.destroy();
                    connector.botsService = null;
                }
            }
            SpeechSynthesizer speechSynthesizer = sdk.speechSynthesizer;
            if (speechSynthesizer != null) {
                TextToSpeech textToSpeech = speechSynthesizer.tts;
                if (textToSpeech != null) {
                    // stop() interrupts the current utterance before shutdown() releases the
                    // engine.
                    textToSpeech.stop();
                    speechSynthesizer.tts.shutdown();
                }
                sdk.speechSynthesizer = null;
            }
            AudioRateSelector speechRecognizer = sdk.speechRecognizer;
            if (speechRecognizer != null) {
                RecognizerState recognizerState = speechRecognizer.recognizerState;
                if (recognizerState != null) {
                    // Passing false gives the non-interrupting stop. stopRecording lets callers
                    // choose this flag.
                    recognizerState.stopStreaming(false);
                }
            }
            sdk.speechRecognizer = null;
            sdk.speechSynthesizer = null;
            sdk.connector = null;
            // After this, isInitialized() is false and every public method falls back to its "not
            // initialized" branch until init runs again.
            sdkInstance = null;
            configuration = null;
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Fetch all the available conversations for the current connection.
     * @return {@link java.util.List<Message>} list of message model object, empty if the connection is not started.
     */
    public static List<Message> getAllConversations() {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            // The list comes straight from the message handler's history. When the connector is
            // missing or not STARTED, an empty list is returned instead, the same as before init.
            return connector != null ? connector.state == ConnectionState.STARTED ? connector.botsService.messageHandler.messages.list : Collections.emptyList() : Collections.emptyList();
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
            return Collections.emptyList();
        }
    }

    /** Returns parsed bots configuration object.
     * @return {@link BotsConfiguration} configuration used for this SDK
     */
    public static BotsConfiguration getBotsConfiguration() {
        if (configuration == null) {
            if (Log.isLoggable("Bots", Log.ERROR)) {
                Log.e("Bots", "Configuration is not set!");
            }
        }
        return configuration;
    }

    /**
     * Returns the connection status of the bots chat.
     * @return {@link ConnectionStatus} current connection status or <code>null</code>.
     */
    public static ConnectionStatus getConnectionStatus() {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            // There are three outcomes. No connector gives DISCONNECTED, a connector that is not
            // STARTED gives null, and a STARTED connector gives the live connection status.
            // Callers must handle null separately from DISCONNECTED.
            return connector != null ? connector.state == ConnectionState.STARTED ? connector.botsService.connection.status : null : ConnectionStatus.DISCONNECTED;
        }
        logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        return ConnectionStatus.DISCONNECTED;
    }

    /** Returns unread messages count.
     *
     * @return count of unread messages for the connection, or -1 if the connection is not started.
     */
    public static int getUnreadCount() {
        boolean initialized = isInitialized();
        // -1 means "unknown": either not initialized or the connection is not started. 0 or more
        // is a real count.
        int unreadCount = -1;
        if (initialized) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null && connector.state == ConnectionState.STARTED) {
                unreadCount = 0;
                for (Message message : connector.botsService.messageHandler.messages.list) {
                    // Only unread messages created by "BOT" count. For example, 3 BOT messages
                    // with 1 read, plus 2 user messages, give 2.
                    if ("BOT".equals(message.getCreator()) && !message.isRead()) {
                        unreadCount++;
                    }
                }
            }
            return unreadCount;
        }
        logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        return -1;
    }

    /**Initializes the SDK with the configuration
     * @param application Application instance
     * @param botsConfiguration provides details about the bot server config, channel config and user config
     * @throws BotsSDKException throws this exception if some of the parameters are not valid
     */
    public static void init(@NonNull Application application, @NonNull BotsConfiguration botsConfiguration) throws BotsSDKException {
        // The configuration is replaced before build() runs. If build() throws, configuration
        // already holds the new value while sdkInstance keeps its previous one.
        configuration = botsConfiguration;
        BotsSdk.Builder builder = BotsSdk.builder();
        builder.application = application;
        builder.configuration = botsConfiguration;
        // Replaces any existing sdkInstance without calling destroy on it.
        sdkInstance = builder.build();
    }

    /**Initializes the SDK with the configuration
     * @param application Application instance
     * @param botsConfiguration provides details about the bot server config, channel config and user config
     * @param botsCallback callback event for the registration
     * @throws BotsSDKException throws this exception if some of the parameters are not valid
     */
    public static void init(@NonNull Application application, @NonNull BotsConfiguration botsConfiguration, @Nullable BotsCallback botsCallback) throws BotsSDKException {
        configuration = botsConfiguration;
        BotsSdk.Builder builder = BotsSdk.builder();
        builder.application = application;
        builder.configuration = botsConfiguration;
        builder.callback = botsCallback;
        sdkInstance = builder.build();
    }

    /**Initializes the SDK with the configuration
     * @param application Application instance
     * @param baseUrl    Url of the server to which the conversation has to be established
     * @param channelId  Channel Id of the bot channel
     * @param userId     Unique Id which identifies the user.
     * @param botsCallback callback event for the registration
     * @throws BotsSDKException throws this exception if some of the parameters are not valid
     */
    public static void init(@NonNull Application application, String baseUrl, String channelId, String userId, @Nullable BotsCallback botsCallback) throws BotsSDKException {
        // Builds the configuration from the URL, channel and user IDs. Like the other overloads,
        // it stores the configuration statically before building the SDK.
        configuration = new BotsConfiguration.BotsConfigurationBuilder(baseUrl, false, application).channelId(channelId).userId(userId).build();
        BotsSdk.Builder builder = BotsSdk.builder();
        builder.application = application;
        builder.configuration = configuration;
        builder.callback = botsCallback;
        sdkInstance = builder.build();
    }

    /**Initializes the SDK with the configuration
     * @param application Application instance
     * @param baseUrl    Url of the server to which the conversation has to be established
     * @param tokenProvider  Callback to provide authorization token.
     * @param botsCallback callback event for the registration
     * @throws BotsSDKException throws this exception if some of the parameters are not valid
     */
    public static void init(@NonNull Application application, String baseUrl, AuthenticationTokenProvider tokenProvider, @Nullable BotsCallback botsCallback) throws BotsSDKException {
        // Token-based variant. Authorization comes from tokenProvider instead of a channel and
        // user ID.
        configuration = new BotsConfiguration.BotsConfigurationBuilder(baseUrl, application.getApplicationContext()).authTokenProvider(tokenProvider).build();
        BotsSdk.Builder builder = BotsSdk.builder();
        builder.application = application;
        builder.configuration = configuration;
        builder.callback = botsCallback;
        sdkInstance = builder.build();
    }

    /** Initializes speech synthesis service.
     */
    public static void initSpeechSynthesisService() {
        if (isInitialized()) {
            // Requires the speech synthesis flag. Without it, the synthesizer is never created,
            // and startBotAudioResponse and isSpeaking stay inactive.
            if (configuration.isEnableSpeechSynthesis()) {
                BotsSdk sdk = sdkInstance;
                // Creates the synthesizer only once. After shutdownBotAudioResponse or destroy has
                // nulled it, calling this again builds a new one.
                if (sdk.speechSynthesizer == null) {
                    sdk.speechSynthesizer = new SpeechSynthesizer(sdk.application, sdk.configuration);
                }
            } else {
                if (Log.isLoggable("Bots", Log.ERROR)) {
                    Log.e("Bots", "Bot Audio response feature flag is not enabled!");
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /**
     * Called to load sdk initialisation state.
     *
     * @return {@code true} if SDK initialised already {@code false} otherwise.
     */
    public static boolean isInitialized() {
        return sdkInstance != null;
    }

    /**
     * Indicates whether speech recognition is currently recording.
     * @return {@code true} if speech feature is enabled and currently recording.
     */
    public static boolean isRecording() {
        if (isInitialized()) {
            if (configuration.isEnableSpeechRecognition()) {
                // false is also returned when not initialized or when the flag is off, so false
                // alone does not mean a session has ended.
                return sdkInstance.isListening();
            } else {
                if (Log.isLoggable("Bots", Log.ERROR)) {
                    Log.e("Bots", "Speech feature flag is not enabled!");
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
        return false;
    }

    /** Checks whether the bot audio response is currently speaking
     * @return true if speech synthesis is enabled and currently speaking
     */
    public static boolean isSpeaking() {
        if (isInitialized()) {
            if (configuration.isEnableSpeechSynthesis()) {
                return sdkInstance.isSpeaking();
            } else if (Log.isLoggable("Bots", Log.ERROR)) {
                    Log.e("Bots", "Bot Audio response feature flag is not enabled!");
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
        return false;
    }

    /** Upload an attachment to the server, which will be sent as an attachment in user message
     * @param fileWrapper file wrapper which is to be added as an attachment
     */
    public static void sendAttachment(FileWrapper fileWrapper) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            // Attachments are dropped without any log when there is no connector or it is not
            // STARTED. The same applies to the other send methods below.
            if (connector != null && connector.state == ConnectionState.STARTED) {
                connector.botsService.messageHandler.uploadAttachment(fileWrapper);
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Send a location as user message to the BOT
     * @param location latitude/longitude with map details
     */
    public static void sendLocation(Geolocation location) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null && connector.state == ConnectionState.STARTED) {
                ChatMessageHandler messageHandler = connector.botsService.messageHandler;
                messageHandler.sendMessage(new LocationMessagePayload(location), null);
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Send a text message to the BOT. This will be posted as a user message
     * @param messageText text that is to be sent
     */
    public static void sendMessage(String messageText) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null && connector.state == ConnectionState.STARTED) {
                ChatMessageHandler messageHandler = connector.botsService.messageHandler;
                messageHandler.sendMessage(new TextMessagePayload(messageText), null);
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Sends a text message to the BOT along with custom message properties.
     * This will be posted as a user message
     * @param messageText text that is to be sent
     * @param customProperties Custom properties additional message properties
     *
     */
    public static void sendMessage(String messageText, JSONObject customProperties) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null && connector.state == ConnectionState.STARTED) {
                ChatMessageHandler messageHandler = connector.botsService.messageHandler;
                messageHandler.sendMessage(new TextMessagePayload(messageText), customProperties);
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Sends a post back of the selected action to the BOT
     * @param postBackAction of which the post back has to be sent
     */
    public static void sendPostBack(PostBackAction postBackAction) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null && connector.state == ConnectionState.STARTED) {
                ChatMessageHandler messageHandler = connector.botsService.messageHandler;
                // postBackAction must be non-null, because its label and postback are read before
                // sending.
                PostBackMessagePayload postBackMessagePayload = new PostBackMessagePayload(postBackAction.getLabel(), postBackAction.getPostBack());
                messageHandler.sendMessage(postBackMessagePayload, null);
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Sends user message to the BOT
     *
     * @param messagePayload messagePayload implemented model type
     */
    public static void sendMessage(MessagePayload messagePayload) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null && connector.state == ConnectionState.STARTED) {
                ChatMessageHandler messageHandler = connector.botsService.messageHandler;
                if (messagePayload != null) {
                    messageHandler.sendMessage(messagePayload, null);
                } else if (Log.isLoggable("h", Log.ERROR)) {
                    Log.e("h", "Message payload cannot be null!");
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Set event listener to receive message updates received from the BOT
     * @param eventListener event listener for retrieving updates about the bots interactions
     */
    public static void setEventListener(EventListener eventListener) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null) {
                // A fresh holder is created on every call, so the previous listener is replaced
                // rather than added to. connector.botsService must already exist, because it is
                // dereferenced here.
                ListenerHolder eventDelegate = new ListenerHolder();
                connector.eventDelegate = eventDelegate;
                eventDelegate.listener = eventListener;
                connector.botsService.setEventDelegate(eventDelegate);
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /**
     * Sets the locale used for speech recognition.
     * @param locale IETF language tag of the voice.
     */
    public static void setSpeechLocale(String locale) {
        if (isInitialized()) {
            if (configuration.isEnableSpeechRecognition()) {
                AudioRateSelector audioRateSelector = sdkInstance.speechRecognizer;
                if (audioRateSelector != null) {
                    // Only stores the locale on the recognizer. Nothing happens if recognition was
                    // not created, and the value is not checked here against the supported
                    // locales.
                    audioRateSelector.locale = locale;
                }
            } else {
                if (Log.isLoggable("Bots", Log.ERROR)) {
                    Log.e("Bots", "Speech feature flag is not enabled!");
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /**
     * Sets the listener of the UI event delegate.
     * @param eventListener event listener for returning any callbacks to outside world
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setUIEventListener(EventListener eventListener) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null) {
                ListenerHolder uiEventDelegate = connector.uiEventDelegate;
                // This setter only replaces the listener inside an existing UI holder. Unlike
                // setEventListener, it never creates one.
                if (uiEventDelegate != null) {
                    uiEventDelegate.listener = eventListener;
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Shutdowns text to speech service whenever necessary.
     */
    public static void shutdownBotAudioResponse() {
        if (isInitialized()) {
            if (configuration.isEnableSpeechSynthesis()) {
                BotsSdk sdk = sdkInstance;
                SpeechSynthesizer speechSynthesizer = sdk.speechSynthesizer;
                if (speechSynthesizer != null) {
                    TextToSpeech textToSpeech = speechSynthesizer.tts;
                    if (textToSpeech != null) {
                        // stop() cuts the current utterance, then shutdown() releases the engine.
                        textToSpeech.stop();
                        speechSynthesizer.tts.shutdown();
                    }
                    // Nulling the synthesizer lets initSpeechSynthesisService build a new one.
                    // Until then, startBotAudioResponse does nothing.
                    sdk.speechSynthesizer = null;
                }
            } else {
                if (Log.isLoggable("Bots", Log.ERROR)) {
                    Log.e("Bots", "Bot Audio response feature flag is not enabled!");
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** starts the bot audio response for the specified text
     * @param speechText text that is to be converted to speech
     */
    public static void startBotAudioResponse(String speechText) {
        if (isInitialized()) {
            if (configuration.isEnableSpeechSynthesis()) {
                SpeechSynthesizer speechSynthesizer = sdkInstance.speechSynthesizer;
                // Nothing is spoken, and nothing is logged, when speechText is null or
                // initSpeechSynthesisService has not created the synthesizer.
                if(speechSynthesizer != null && speechText != null) {
                    // QUEUE_ADD appends the text after any utterance already playing instead of
                    // cutting it off. speak() returns ERROR when the request cannot be queued.
                    if(speechSynthesizer.tts.speak(speechText, TextToSpeech.QUEUE_ADD, null, null) == TextToSpeech.ERROR) {
                        if (Log.isLoggable("a", Log.ERROR)) {
                            Log.e("a", "Error in converting Text to Speech!");
                        }
                    }
                }
            } else {
                if (Log.isLoggable("Bots", Log.ERROR)) {
                    Log.e("Bots", "Bot Audio response feature flag is not enabled!");
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** starts the voice listener for speech to text conversion and registers voice callback listener specified
     * @param iBotsSpeechListener used to register voice callbacks.
     */
    public static void startRecording(IBotsSpeechListener iBotsSpeechListener) {
        if (isInitialized()) {
            if (configuration.isEnableSpeechRecognition()) {
                AudioRateSelector audioRateSelector = sdkInstance.speechRecognizer;
                if (audioRateSelector != null) {
                    // The recognizer configuration's locale must appear in
                    // SupportedLocales.supportedLocales. If it does not, the listener gets
                    // "unsupported_speech_locale" and no audio is recorded, so the listener must
                    // be non-null.
                    if (SupportedLocales.supportedLocales.indexOf(audioRateSelector.conf.getSpeechLocale()) == -1) {
                        iBotsSpeechListener.onError("unsupported_speech_locale");
                    } else {
                        RecognizerState previousState = audioRateSelector.recognizerState;
                        if (previousState != null && previousState.running.get()) {
                            previousState.stopStreaming(true);
                        }
                        SpeechSession speechSession = AudioRateSelector.client.createSession();
                        ((SpeechSocket) speechSession).listener.listener = iBotsSpeechListener;
                        // Mono 16-bit PCM at the first listed sample rate, with a 4096-byte
                        // buffer. At 16000 Hz this holds 2048 samples, or 128 ms of audio.
                        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, audioRateSelector.supportedRates.get(0).intValue(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
                        // Recording starts before the worker thread, so the RecognizerState
                        // receives a record that is already capturing.
                        audioRecord.startRecording();
                        // A previous RecognizerState still recording was stopped above.
                        // stopRecording and destroy only reach the most recent one.
                        audioRateSelector.recognizerState = new RecognizerState(audioRecord, speechSession, iBotsSpeechListener);
                        Thread speechThread = new Thread(audioRateSelector.recognizerState);
                        speechThread.start();
                    }
                }
            } else {
                if (Log.isLoggable("Bots", Log.ERROR)) {
                    Log.e("Bots", "Speech feature flag is not enabled!");
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Stop the running audio response.
     */
    public static void stopBotAudioResponse() {
        if (isInitialized()) {
            if (configuration.isEnableSpeechSynthesis()) {
                SpeechSynthesizer speechSynthesizer = sdkInstance.speechSynthesizer;
                if (speechSynthesizer != null) {
                    TextToSpeech textToSpeech = speechSynthesizer.tts;
                    if (textToSpeech != null) {
                        // Only the current and queued speech is stopped. The engine stays alive,
                        // so startBotAudioResponse works again without reinitializing.
                        textToSpeech.stop();
                    }
                }
            } else {
                if (Log.isLoggable("Bots", Log.ERROR)) {
                    Log.e("Bots", "Bot Audio response feature flag is not enabled!");
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** stops the microphone recording
     * @param interrupt to stop and cancel the microphone immediately
     */
    public static void stopRecording(boolean interrupt) {
        if (isInitialized()) {
            if (configuration.isEnableSpeechRecognition()) {
                AudioRateSelector audioRateSelector = sdkInstance.speechRecognizer;
                if (audioRateSelector != null) {
                    RecognizerState recognizerState = audioRateSelector.recognizerState;
                    if (recognizerState != null) {
                        // interrupt is passed through unchanged. destroy always uses false.
                        recognizerState.stopStreaming(interrupt);
                    }
                }
            } else {
                if (Log.isLoggable("Bots", Log.ERROR)) {
                    Log.e("Bots", "Speech feature flag is not enabled!");
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** Update basic user details of the user
     * @param user info about the basic user details.
     */
    public static void updateUser(User user) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null && connector.state == ConnectionState.STARTED) {
                ChatMessageHandler messageHandler = connector.botsService.messageHandler;
                try {
                    // The user profile JSON is sent directly over the chat socket rather than as a
                    // chat message payload.
                    JSONObject userProfile = MessageUtils.buildUserJson(user);
                    // A null conversion is logged and nothing is sent.
                    if (userProfile != null) {
                        messageHandler.connection.webSocket.send(userProfile.toString());
                    } else if (Log.isLoggable("h", Log.ERROR)) {
                        Log.e("h", "Invalid user profile: " + user.toString());
                    }
                } catch (JSONException e) {
                    if (Log.isLoggable("h", Log.ERROR)) {
                        Log.e("h", "Unable to unable user profile", e);
                    }
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }

    /** To update the user specific properties in the bot server
     *  @param properties to be updated against the user model in the bot server
     */
    public static void updateUser(JSONObject properties) {
        if (isInitialized()) {
            ChatServiceConnector connector = sdkInstance.connector;
            if (connector != null && connector.state == ConnectionState.STARTED) {
                ChatMessageHandler messageHandler = connector.botsService.messageHandler;
                JSONObject userProfile = null;
                try {
                    // A profile is built only when properties is non-null and a configuration
                    // exists. Otherwise nothing is sent and the null properties are logged.
                    if (properties != null && getBotsConfiguration() != null) {
                        userProfile = new JSONObject();
                        // Resulting shape, for example {"userId":"u1","profile":{"plan":"gold"}}.
                        // The userId comes from the server connection config.
                        userProfile.put("userId", getBotsConfiguration().getServerConnectionConfig().userId);
                        userProfile.put("profile", properties);
                    }
                    if (userProfile != null) {
                        messageHandler.connection.webSocket.send(userProfile.toString());
                    } else if (Log.isLoggable("h", Log.ERROR)) {
                        Log.e("h", "Invalid user profile: " + properties);
                    }
                } catch (JSONException e) {
                    if (Log.isLoggable("h", Log.ERROR)) {
                        Log.e("h", "Unable to update user profile", e);
                    }
                }
            }
        } else {
            logNotInitialized(new Throwable().getStackTrace()[0].getMethodName());
        }
    }
}
