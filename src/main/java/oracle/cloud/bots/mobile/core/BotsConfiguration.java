package oracle.cloud.bots.mobile.core;

import app.chat.core.ServerConfig;
import app.bots.speech.MessageUtils;

import app.auth.JwtUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

import oracle.cloud.bots.mobile.core.internals.PastActions;

import org.json.JSONObject;

/**
 * The BotsConfiguration class represents the SDK configuration.
 */
public final class BotsConfiguration {

    /**
     * Every field is public and mutable, so values can still change after construction and the
     * getters return whatever the field holds at that moment. build() is the path that validates a
     * builder first. Calling the constructor directly skips the random user ID, the token decoding
     * and the missing-value check.
     */
    public String disablePastActions;
    public String googleMapsApiKey;
    public MessageModifierDelegate messageModifierDelegate;
    public NotificationCustomizer notificationCustomizer;
    public ServerConfig serverConnectionConfig;
    public HashSet<ShareMenuItem> shareMenuItems;
    public String timestampFormat;
    public ArrayList<SpeechSynthesisSetting> speechSynthesisVoicePreferences;
    public String speechLocale;
    public String title;
    public String subtitle;
    public String youTubeApiKey;
    public boolean showConnectionStatus;
    public boolean enableAttachment;
    public boolean enableSpeechSynthesis;
    public boolean enableClearMessage;
    public boolean enableNotificationSound;
    public boolean enableNotificationSoundSetting;
    public boolean enableSpeechRecognitionAutoSend;
    public boolean enableSpeechRecognition;
    public boolean initSpeechSynthesisMuted;
    public boolean enableTimestamp;
    public boolean showBotAvatar;
    public boolean showPersonAvatar;
    public boolean showTypingIndicator;
    public User userProfile;
    public String initUserHiddenMessage;
    public long typingIndicatorTimeout;

    /**
     * Copies each builder setting once. Later changes to the builder's primitive fields do not
     * reach this object.
     */
    public BotsConfiguration(BotsConfigurationBuilder builder) {
        // Connection settings are grouped into a ServerConfig. channelId, userId and
        // tokenExpiration are read as they stand after build() has filled them from the token in
        // token mode.
        serverConnectionConfig = ServerConfig.builder()
                .setHost(BotsConfigurationBuilder.getChatServerUrl(builder))
                .setSecure(BotsConfigurationBuilder.isAuthTokenEnabled(builder))
                .setAccessToken(BotsConfigurationBuilder.getAuthToken(builder))
                .setChannelId(BotsConfigurationBuilder.getChannelId(builder))
                .setUserId(BotsConfigurationBuilder.getUserId(builder))
                .setPollIntervalMs(BotsConfigurationBuilder.getConnectionRetryInterval(builder))
                .setConnectTimeoutMs(BotsConfigurationBuilder.getConnectionTimeout(builder))
                .setExpiryDate(BotsConfigurationBuilder.getTokenExpiration(builder))
                .setTokenProvider(BotsConfigurationBuilder.getAuthTokenProvider(builder))
                .build();
        // The share menu set, the voice preference list, the user profile and the delegates are
        // the builder's own objects, not copies. Changing one of them after build() changes this
        // configuration too.
        shareMenuItems = BotsConfigurationBuilder.getShareMenuItems(builder);
        disablePastActions = BotsConfigurationBuilder.getDisablePastActions(builder);
        showConnectionStatus = BotsConfigurationBuilder.getShowConnectionStatus(builder);
        enableClearMessage = BotsConfigurationBuilder.getEnableClearMessage(builder);
        enableNotificationSoundSetting = BotsConfigurationBuilder.getEnableNotificationSoundSetting(builder);
        enableNotificationSound = BotsConfigurationBuilder.getEnableNotificationSound(builder);
        enableTimestamp = BotsConfigurationBuilder.getEnableTimestamp(builder);
        enableSpeechRecognitionAutoSend = BotsConfigurationBuilder.getEnableSpeechRecognitionAutoSend(builder);
        enableSpeechRecognition = BotsConfigurationBuilder.getEnableSpeechRecognition(builder);
        enableAttachment = BotsConfigurationBuilder.getEnableAttachment(builder);
        enableSpeechSynthesis = BotsConfigurationBuilder.getEnableSpeechSynthesis(builder);
        initUserHiddenMessage = BotsConfigurationBuilder.getInitUserHiddenMessage(builder);
        initSpeechSynthesisMuted = BotsConfigurationBuilder.getInitSpeechSynthesisMuted(builder);
        BotsConfigurationBuilder.getEnableLogging(builder);
        showBotAvatar = BotsConfigurationBuilder.getShowBotAvatar(builder);
        showPersonAvatar = BotsConfigurationBuilder.getShowPersonAvatar(builder);
        showTypingIndicator = BotsConfigurationBuilder.getShowTypingIndicator(builder);
        userProfile = BotsConfigurationBuilder.getUserProfile(builder);
        messageModifierDelegate = BotsConfigurationBuilder.getMessageModifierDelegate(builder);
        timestampFormat = BotsConfigurationBuilder.getTimestampFormat(builder);
        typingIndicatorTimeout = BotsConfigurationBuilder.getTypingIndicatorTimeout(builder);
        speechSynthesisVoicePreferences = BotsConfigurationBuilder.getSpeechSynthesisVoicePreferences(builder);
        speechLocale = BotsConfigurationBuilder.getSpeechLocale(builder);
        title = BotsConfigurationBuilder.getTitle(builder);
        subtitle = BotsConfigurationBuilder.getSubtitle(builder);
        youTubeApiKey = BotsConfigurationBuilder.getYouTubeApiKey(builder);
        googleMapsApiKey = BotsConfigurationBuilder.getGoogleMapsApiKey(builder);
        // A null customizer is replaced by one with the default channel and texts, so a
        // configuration built here never starts with a null customizer.
        if (BotsConfigurationBuilder.getNotificationCustomizer(builder) == null) {
            notificationCustomizer = new NotificationCustomizer();
        } else {
            notificationCustomizer = BotsConfigurationBuilder.getNotificationCustomizer(builder);
        }
    }

    /**
     * Returns the disable past actions.
     *
     * @return The disable past actions.
     */
    public String getDisablePastActions() {
        return disablePastActions;
    }

    /**
     * Returns the Google Maps API key.
     *
     * @return The Google Maps API key.
     */
    public String getGoogleMapsApiKey() {
        return googleMapsApiKey;
    }

    /**
     * Returns the message modifier delegate.
     *
     * @return The message modifier delegate.
     */
    public MessageModifierDelegate getMessageModifierDelegate() {
        return messageModifierDelegate;
    }

    /**
     * Returns the notification customizer.
     *
     * @return The notification customizer.
     */
    public NotificationCustomizer getNotificationCustomizer() {
        return notificationCustomizer;
    }

    /**
     * Returns the server connection configuration.
     *
     * @return The server connection configuration.
     */
    public ServerConfig getServerConnectionConfig() {
        return serverConnectionConfig;
    }

    /**
     * Returns the hashset of share menu items.
     *
     * @return The hastset of share menu items.
     */
    public HashSet<ShareMenuItem> getShareMenuItems() {
        return shareMenuItems;
    }

    /**
     * Returns the string containing the BCP-47 language tag for the speech recognition locale.
     *
     * @return The string containing the BCP-47 language tag for the speech recognition locale.
     */
    public String getSpeechLocale() {
        // Side effect: when speech recognition is enabled and Bots is initialized, a non-null
        // locale from the audio rate selector overwrites the stored locale. The overwrite sticks,
        // so later calls return it even after that condition stops holding.
        if (isEnableSpeechRecognition() && Bots.isInitialized()) {
            // If the selector or its locale is null, the stored locale (default "en-us") is
            // returned unchanged.
            if (Bots.sdkInstance.speechRecognizer != null && Bots.sdkInstance.speechRecognizer.locale != null) {
                speechLocale = Bots.sdkInstance.speechRecognizer.locale;
            }
        }
        return speechLocale;
    }

    /**
     * Returns the speech synthesis voice preferences.
     * This method is deprecated, use getSpeechSynthesisVoicePreferences() instead.
     *
     * @return The speech synthesis voice preferences.
     */
    @Deprecated
    public ArrayList<SpeechSynthesisSetting> getSpeechSynthesVoicePreferences() {
        // Deprecated alias that returns the same list object as
        // getSpeechSynthesisVoicePreferences().
        return speechSynthesisVoicePreferences;
    }

    /**
     * Returns the speech synthesis voice preferences.
     *
     * @return The speech synthesis voice preferences.
     */
    public ArrayList<SpeechSynthesisSetting> getSpeechSynthesisVoicePreferences() {
        return speechSynthesisVoicePreferences;
    }

    /**
     * Returns the chat window subtitle.
     *
     * @return The chat window subtitle.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the timestamp format.
     *
     * @return The timestamp format.
     */
    public String getTimestampFormat() {
        return timestampFormat;
    }

    /**
     * Returns the chat window title.
     *
     * @return The chat window title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the timeout for the typing indicator, that is, how long the typing indicator appears in the UI for,
     * if no more events to display fire in that period of time.
     *
     * @return The timeout for the typing indicator.
     */
    public long getTypingIndicatorTimeout() {
        return typingIndicatorTimeout;
    }

    /**
     * Returns the YouTube API key.
     *
     * @return The YouTube API key.
     */
    public String getYouTubeApiKey() {
        return youTubeApiKey;
    }

    /**
     * Returns the message that is sent to initialize the SDK, but not displayed in the UI.
     *
     * @return The message that is sent to initialize the SDK, but not displayed in the UI.
     */
    public String initUserHiddenMessage() {
        return initUserHiddenMessage;
    }

    /**
     * Returns the profile information for the current user.
     *
     * @return The profile information for the current user.
     */
    public User initUserProfile() {
        return userProfile;
    }

    /**
     * Returns the boolean value to enable attachment in share menu.
     *
     * @return The boolean value to enable attachment in share menu.
     */
    public boolean isEnableAttachment() {
        return enableAttachment;
    }

    /**
     * Returns the boolean value to display the clear message option.
     *
     * @return true to display the clear message option, false otherwise.
     */
    public boolean isEnableClearMessage() {
        return enableClearMessage;
    }

    /**
     * Returns the boolean value to enable the notification sound.
     *
     * @return true to enable the notification sound, false otherwise.
     */
    public boolean isEnableNotificationSound() {
        return enableNotificationSound;
    }

    /**
     * Returns the boolean value to show the notification sound setting.
     *
     * @return true to show the notification sound setting, false otherwise.
     */
    public boolean isEnableNotificationSoundSetting() {
        return enableNotificationSoundSetting;
    }

    /**
     * Returns the boolean value to enable the speech recognition feature.
     *
     * @return true to enable the speech recognition feature, false otherwise.
     */
    public boolean isEnableSpeechRecognition() {
        return enableSpeechRecognition;
    }

    /**
     * Returns the boolean value to enable auto send for the utterance received from speech recognition.
     *
     * @return true to enable auto send for the utterance received from speech recognition, false otherwise.
     */
    public boolean isEnableSpeechRecognitionAutoSend() {
        return enableSpeechRecognitionAutoSend;
    }

    /**
     * Returns the boolean value to enable the speech synthesis feature.
     *
     * @return true to enable the speech synthesis feature, false otherwise.
     */
    public boolean isEnableSpeechSynthesis() {
        return enableSpeechSynthesis;
    }

    /**
     * Returns the boolean value to enable the time when an event took place in the chat window.
     *
     * @return true to enable the time when an event took place in the chat window, false otherwise.
     */
    public boolean isEnableTimestamp() {
        return enableTimestamp;
    }

    /**
     * Returns the boolean value indicating whether speech synthesis is muted during initialization.
     *
     * @return true if speech synthesis is muted during initialization, false otherwise.
     */
    public boolean isInitSpeechSynthesisMuted() {
        return initSpeechSynthesisMuted;
    }

    /**
     * Returns the boolean value to show the connection status.
     *
     * @return true to show the connection status, false otherwise.
     */
    public boolean isShowConnectionStatus() {
        return showConnectionStatus;
    }

    /**
     * Returns the boolean value to show the avatar of the bot in chat window.
     *
     * @return true to show the avatar of the bot in chat window, false otherwise.
     */
    public boolean showBotAvatar() {
        return showBotAvatar;
    }

    /**
     * Returns the boolean value to show the avatar of the person in chat window.
     *
     * @return true to show the avatar of the person in chat window, false otherwise.
     */
    public boolean showPersonAvatar() {
        return showPersonAvatar;
    }

    /**
     * Returns the boolean value to show the typing indication in chat window.
     *
     * @return true to show the typing indication in chat window, false otherwise.
     */
    public boolean showTypingIndicator() {
        return showTypingIndicator;
    }

    /**
     * The BotsConfigurationBuilder class represents the builder of the BotsConfiguration class.
     */
    public static class BotsConfigurationBuilder {

        /**
         * chatServerUrl and useAuthToken are final and fixed by the constructor. Every other field
         * is public and can be changed until build() is called.
         */
        public final String chatServerUrl;
        public String channelId;
        public String userId;
        public String authToken;
        /**
         * Filled only by build() in token mode. Otherwise null is handed to ServerConfig.
         */
        public Date tokenExpiration;
        /**
         * Connection defaults passed to ServerConfig as they stand: retry interval 5, page size
         * 50, timeout 300.
         */
        public long connectionRetryInterval = 5L;
        public int messagePageSize = 50;
        public long connectionTimeout = 300L;
        public final boolean useAuthToken;
        public AuthenticationTokenProvider authTokenProvider;
        public HashSet<ShareMenuItem> shareMenuItems;
        public String disablePastActions;
        public String timestampFormat;
        public boolean showConnectionStatus;
        public boolean enableAttachment;
        public boolean enableClearMessage;
        public boolean enableNotificationSound;
        public boolean enableNotificationSoundSetting;
        public boolean enableTimestamp;
        public boolean enableSpeechRecognitionAutoSend;
        public boolean enableSpeechRecognition;
        public boolean enableSpeechSynthesis;
        public boolean initSpeechSynthesisMuted;
        public boolean enableLogging;
        public boolean enableHistoryLoading;
        public String speechLocale;
        public String title;
        public String subtitle;
        public String youTubeApiKey;
        public String googleMapsApiKey;
        public boolean showBotAvatar;
        public boolean showPersonAvatar;
        public boolean enableAutoScroll;
        public boolean showTypingIndicator;
        public long typingIndicatorTimeout;
        public ArrayList<SpeechSynthesisSetting> speechSynthesisVoicePreferences;
        public NotificationCustomizer notificationCustomizer;
        public MessageModifierDelegate messageModifierDelegate;
        public User userProfile;
        public String initUserHiddenMessage;

        /**
         * Public constructor for BotsConfigurationBuilder
         *
         * @param chatServerUrl chat server url, the url for the bots server
         * @param context       the current Context.
         */
        public BotsConfigurationBuilder(@NonNull String chatServerUrl, @NonNull Context context) {
            // Defaults: all four share menu items, past actions fully disabled, speech recognition
            // and synthesis off, typing indicator on with timeout 20, locale "en-us". This
            // constructor always selects token mode, so build() needs an authentication token
            // provider.
            shareMenuItems = new HashSet<>(Arrays.asList(
                    ShareMenuItem.CAMERA,
                    ShareMenuItem.VISUAL,
                    ShareMenuItem.AUDIO,
                    ShareMenuItem.FILE));
            disablePastActions = PastActions.ALL.getValue();
            enableAttachment = true;
            enableSpeechSynthesis = false;
            enableClearMessage = false;
            enableNotificationSound = true;
            enableNotificationSoundSetting = false;
            enableHistoryLoading = true;
            enableSpeechRecognitionAutoSend = true;
            enableSpeechRecognition = false;
            enableTimestamp = true;
            initSpeechSynthesisMuted = true;
            showConnectionStatus = false;
            showBotAvatar = false;
            enableLogging = false;
            showPersonAvatar = false;
            showTypingIndicator = true;
            typingIndicatorTimeout = 20;
            enableAutoScroll = false;
            speechLocale = "en-us";
            this.chatServerUrl = chatServerUrl;
            this.useAuthToken = true;
        }

        /**
         * Public constructor for BotsConfigurationBuilder
         *
         * @param chatServerUrl           chat server url, the url for the bots server.
         * @param useWebSocketWithAuthKey true to take the channel ID and user ID from an auth token used for authorization,
         *                                false to not use an auth token for authorization.
         * @param context                 the current Context.
         */
        public BotsConfigurationBuilder(@NonNull String chatServerUrl, boolean useWebSocketWithAuthKey, @NonNull Context context) {
            // Same defaults as the two-argument constructor; the only difference is that the
            // caller chooses token mode. Change the two default lists together, or the
            // constructors will start to disagree.
            shareMenuItems = new HashSet<>(Arrays.asList(
                    ShareMenuItem.CAMERA,
                    ShareMenuItem.VISUAL,
                    ShareMenuItem.AUDIO,
                    ShareMenuItem.FILE));
            disablePastActions = PastActions.ALL.getValue();
            enableAttachment = true;
            enableClearMessage = false;
            enableNotificationSound = true;
            enableNotificationSoundSetting = false;
            enableTimestamp = true;
            showConnectionStatus = false;
            enableSpeechRecognitionAutoSend = true;
            enableSpeechRecognition = false;
            enableSpeechSynthesis = false;
            enableHistoryLoading = true;
            initSpeechSynthesisMuted = true;
            showBotAvatar = false;
            enableLogging = false;
            showPersonAvatar = false;
            showTypingIndicator = true;
            typingIndicatorTimeout = 20;
            enableAutoScroll = false;
            speechLocale = "en-us";
            this.chatServerUrl = chatServerUrl;
            this.useAuthToken = useWebSocketWithAuthKey;
        }

        // Accessors used by BotsConfiguration to read the builder's settings.
        public static long getTypingIndicatorTimeout(BotsConfigurationBuilder builder) {
            return builder.typingIndicatorTimeout;
        }

        public static ArrayList getSpeechSynthesisVoicePreferences(BotsConfigurationBuilder builder) {
            return builder.speechSynthesisVoicePreferences;
        }

        public static String getSpeechLocale(BotsConfigurationBuilder builder) {
            return builder.speechLocale;
        }

        public static String getTitle(BotsConfigurationBuilder builder) {
            return builder.title;
        }

        public static String getSubtitle(BotsConfigurationBuilder builder) {
            return builder.subtitle;
        }

        public static String getYouTubeApiKey(BotsConfigurationBuilder builder) {
            return builder.youTubeApiKey;
        }

        public static String getGoogleMapsApiKey(BotsConfigurationBuilder builder) {
            return builder.googleMapsApiKey;
        }

        public static NotificationCustomizer getNotificationCustomizer(BotsConfigurationBuilder builder) {
            return builder.notificationCustomizer;
        }

        public static int getMessagePageSize(BotsConfigurationBuilder builder) {
            return builder.messagePageSize;
        }

        public static long getConnectionRetryInterval(BotsConfigurationBuilder builder) {
            return builder.connectionRetryInterval;
        }

        public static boolean getEnableHistoryLoading(BotsConfigurationBuilder builder) {
            return builder.enableHistoryLoading;
        }

        public static String getUserId(BotsConfigurationBuilder builder) {
            return builder.userId;
        }

        public static String getChannelId(BotsConfigurationBuilder builder) {
            return builder.channelId;
        }

        public static String getAuthToken(BotsConfigurationBuilder builder) {
            return builder.authToken;
        }

        public static boolean getEnableAutoScroll(BotsConfigurationBuilder builder) {
            return builder.enableAutoScroll;
        }

        public static AuthenticationTokenProvider getAuthTokenProvider(BotsConfigurationBuilder builder) {
            return builder.authTokenProvider;
        }

        public static boolean isAuthTokenEnabled(BotsConfigurationBuilder builder) {
            return builder.useAuthToken;
        }

        public static String getChatServerUrl(BotsConfigurationBuilder builder) {
            return builder.chatServerUrl;
        }

        public static HashSet getShareMenuItems(BotsConfigurationBuilder builder) {
            return builder.shareMenuItems;
        }

        public static String getDisablePastActions(BotsConfigurationBuilder builder) {
            return builder.disablePastActions;
        }

        public static boolean getShowConnectionStatus(BotsConfigurationBuilder builder) {
            return builder.showConnectionStatus;
        }

        public static boolean getEnableClearMessage(BotsConfigurationBuilder builder) {
            return builder.enableClearMessage;
        }

        public static boolean getEnableNotificationSoundSetting(BotsConfigurationBuilder builder) {
            return builder.enableNotificationSoundSetting;
        }

        public static boolean getEnableNotificationSound(BotsConfigurationBuilder builder) {
            return builder.enableNotificationSound;
        }

        public static boolean getEnableTimestamp(BotsConfigurationBuilder builder) {
            return builder.enableTimestamp;
        }

        public static boolean getEnableSpeechRecognitionAutoSend(BotsConfigurationBuilder builder) {
            return builder.enableSpeechRecognitionAutoSend;
        }

        public static Date getTokenExpiration(BotsConfigurationBuilder builder) {
            return builder.tokenExpiration;
        }

        public static boolean getEnableSpeechRecognition(BotsConfigurationBuilder builder) {
            return builder.enableSpeechRecognition;
        }

        public static boolean getEnableAttachment(BotsConfigurationBuilder builder) {
            return builder.enableAttachment;
        }

        public static boolean getEnableSpeechSynthesis(BotsConfigurationBuilder builder) {
            return builder.enableSpeechSynthesis;
        }

        public static String getInitUserHiddenMessage(BotsConfigurationBuilder builder) {
            return builder.initUserHiddenMessage;
        }

        public static boolean getInitSpeechSynthesisMuted(BotsConfigurationBuilder builder) {
            return builder.initSpeechSynthesisMuted;
        }

        public static boolean getEnableLogging(BotsConfigurationBuilder builder) {
            return builder.enableLogging;
        }

        public static boolean getShowBotAvatar(BotsConfigurationBuilder builder) {
            return builder.showBotAvatar;
        }

        public static boolean getShowPersonAvatar(BotsConfigurationBuilder builder) {
            return builder.showPersonAvatar;
        }

        public static boolean getShowTypingIndicator(BotsConfigurationBuilder builder) {
            return builder.showTypingIndicator;
        }

        public static User getUserProfile(BotsConfigurationBuilder builder) {
            return builder.userProfile;
        }

        public static long getConnectionTimeout(BotsConfigurationBuilder builder) {
            return builder.connectionTimeout;
        }

        public static MessageModifierDelegate getMessageModifierDelegate(BotsConfigurationBuilder builder) {
            return builder.messageModifierDelegate;
        }

        public static String getTimestampFormat(BotsConfigurationBuilder builder) {
            return builder.timestampFormat;
        }

        public BotsConfigurationBuilder authTokenProvider(AuthenticationTokenProvider authTokenProvider) {
            // Required in token mode, where build() calls it on every build to fetch a fresh
            // token.
            this.authTokenProvider = authTokenProvider;
            return this;
        }

        /**
         * Returns the BotsConfiguration object.
         *
         * @return The BotsConfiguration object.
         * @throws BotsSDKException if chatServerUrl, channelId, or userId is missing, or the JSON Web Token is invalid.
         */
        public BotsConfiguration build() throws BotsSDKException {
            // A random UUID is assigned only outside token mode and only when no user ID was set.
            // In token mode the user ID comes from the token instead.
            if (MessageUtils.isNullOrEmpty(userId) && !useAuthToken) {
                userId(UUID.randomUUID().toString());
            }

            // In token mode the token's channelId, userId and exp claims overwrite anything set
            // through the setters.
            if (useAuthToken) {
                try {
                    // A null provider throws NullPointerException here. The catch below turns that
                    // into the same "Invalid JWT Token" failure as a malformed token.
                    authToken = authTokenProvider.getAuthToken();
                    JSONObject jwtToken = JwtUtils.decodePayload(authToken);
                    // getString throws when a claim is absent, so a token without channelId or
                    // userId also fails as invalid. A present but empty value passes here and is
                    // rejected by the missing-value check below.
                    channelId(jwtToken.getString("channelId"));
                    userId(jwtToken.getString("userId"));
                    // "exp" is in seconds since the epoch, while Date needs milliseconds. Both
                    // branches give the same Date; the first goes through Instant, which needs API
                    // 26. Example: exp 1000 gives a Date of 1,000,000 ms.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        this.tokenExpiration = Date.from(Instant.ofEpochSecond(jwtToken.getLong("exp")));
                    } else {
                        // getLong returns a long, so the multiplication by 1000 is done in long
                        // arithmetic.
                        this.tokenExpiration = new Date(jwtToken.getLong("exp") * 1000);
                    }
                } catch (Exception e) {
                    // Every failure in the token block is reported with this one message, and the
                    // original exception is not attached.
                    String logMsg = "Invalid JWT Token";

                    // Logged only when ERROR is loggable for this tag; the exception is thrown
                    // either way.
                    if (Log.isLoggable("BotsConfiguration", Log.ERROR)) {
                        Log.e("BotsConfiguration", logMsg);
                    }
                    throw new BotsSDKException(logMsg);
                }
            }

            // chatServerUrl is checked here because an empty string still satisfies @NonNull.
            // Outside token mode channelId has no fallback and must be set by the caller.
            if (MessageUtils.isNullOrEmpty(chatServerUrl) || MessageUtils.isNullOrEmpty(channelId)
                    || MessageUtils.isNullOrEmpty(userId)) {
                String logMsg = "ChatServerUrl/channelId/userId is missing";
                if (Log.isLoggable("BotsConfiguration", Log.ERROR)) {
                    Log.e("BotsConfiguration", logMsg);
                }
                throw new BotsSDKException(logMsg);
            }

            return new BotsConfiguration(this);
        }

        /**
         * Sets the channel ID for the configuration that generated by chat server at its UI.
         * Note: If useAuthToken is true, the channel ID that you set here would be overwritten
         * by the channel ID in the JSON Web Token from the authentication token provider.
         *
         * @param channelId The channel ID for the configuration that generated by chat server at its UI.
         * @return This builder.
         */
        public BotsConfigurationBuilder channelId(String channelId) {
            // In token mode build() overwrites this with the token's channelId.
            this.channelId = channelId;
            return this;
        }

        /**
         * Sets actions in past messages that you can disable. Note that actions in incoming messages are still enabled.
         *
         * @param disablePastActions Actions in past messages that you can disable. Note that actions in incoming messages are still enabled.
         *                           Valid values:
         *                           <p>"none": Enable all actions in past messages.</p>
         *                           <p>"postback": Disable postBack actions in past messages, such as submitting a form or visiting a website, but common actions are still enabled.</p>
         *                           <p>"all":  Disable all actions in past messages, including form submissions and locations. This is the default value.</p>
         *                           Any other value is treated as "none".
         * @return This builder.
         */
        public BotsConfigurationBuilder disablePastActions(String disablePastActions) {
            // The comparison uses equals, so a value that differs only in letter case counts as
            // unknown. A null argument also stores "none", replacing the default instead of
            // keeping it.
            if (PastActions.ALL.getValue().equals(disablePastActions) || PastActions.NONE.getValue().equals(disablePastActions)
                    || PastActions.POSTBACK.getValue().equals(disablePastActions)) {
                this.disablePastActions = disablePastActions;
            } else {
                this.disablePastActions = "none";
            }
            return this;
        }

        /**
         * Sets whether to enable attachment in share menu.
         *
         * @param enableAttachment true to enable attachment in share menu, false otherwise.
         * @return This builder. A default value of true will be set if not specified.
         */
        public BotsConfigurationBuilder enableAttachment(boolean enableAttachment) {
            this.enableAttachment = enableAttachment;
            return this;
        }

        /**
         * Sets whether to display the clear message option.
         *
         * @param enableClearMessage true to display the clear message option, false otherwise.
         * @return This builder. The default value is false.
         */
        public BotsConfigurationBuilder enableClearMessage(boolean enableClearMessage) {
            this.enableClearMessage = enableClearMessage;
            return this;
        }

        /**
         * Sets whether to enable the notification sound.
         *
         * @param enableNotificationSound true to enable the notification sound, false otherwise.
         * @return This builder. The default value is true.
         */
        public BotsConfigurationBuilder enableNotificationSound(boolean enableNotificationSound) {
            this.enableNotificationSound = enableNotificationSound;
            return this;
        }

        /**
         * Sets whether to show the notification sound setting.
         *
         * @param enableNotificationSoundSetting true to show the notification sound setting, false otherwise.
         * @return This builder. The default value is false.
         */
        public BotsConfigurationBuilder enableNotificationSoundSetting(boolean enableNotificationSoundSetting) {
            this.enableNotificationSoundSetting = enableNotificationSoundSetting;
            return this;
        }

        /**
         * Sets whether to enable the speech recognition feature.
         *
         * @param enableSpeechRecognition true to enable the speech recognition feature, false otherwise.
         * @return This builder. The default value is false.
         */
        public BotsConfigurationBuilder enableSpeechRecognition(boolean enableSpeechRecognition) {
            this.enableSpeechRecognition = enableSpeechRecognition;
            return this;
        }

        /**
         * Sets whether to enable auto send for the utterance received from speech recognition.
         *
         * @param enableSpeechRecognitionAutoSend true to enable auto send for the utterance received from speech recognition, false otherwise.
         * @return This builder. The default value is true.
         */
        public BotsConfigurationBuilder enableSpeechRecognitionAutoSend(boolean enableSpeechRecognitionAutoSend) {
            this.enableSpeechRecognitionAutoSend = enableSpeechRecognitionAutoSend;
            return this;
        }

        /**
         * Sets whether to enable the speech synthesis feature.
         *
         * @param enableSpeechSynthesis true to enable the speech synthesis feature, false otherwise.
         * @return This builder. The default value is false.
         */
        public BotsConfigurationBuilder enableSpeechSynthesis(boolean enableSpeechSynthesis) {
            this.enableSpeechSynthesis = enableSpeechSynthesis;
            return this;
        }

        /**
         * Sets whether to enable the time when an event took place in the chat window.
         *
         * @param enableTimestamp true to enable the time when an event took place in the chat window, false otherwise.
         * @return This builder. The default value is true.
         */
        public BotsConfigurationBuilder enableTimestamp(boolean enableTimestamp) {
            this.enableTimestamp = enableTimestamp;
            return this;
        }

        /**
         * Sets the API key to use Google Maps.
         *
         * @param googleMapsApiKey The API key to use Google Maps.
         * @return This builder. The default value is null.
         */
        public BotsConfigurationBuilder googleMapsApiKey(String googleMapsApiKey) {
            this.googleMapsApiKey = googleMapsApiKey;
            return this;
        }

        /**
         * Sets whether speech synthesis is muted during initialization.
         *
         * @param initSpeechSynthesisMuted true if speech synthesis is muted during initialization, false otherwise.
         * @return This builder. The default value is true.
         */
        public BotsConfigurationBuilder initSpeechSynthesisMuted(boolean initSpeechSynthesisMuted) {
            this.initSpeechSynthesisMuted = initSpeechSynthesisMuted;
            return this;
        }

        /**
         * Sets the message that is sent to initialize the SDK to the server, but not displayed in the UI.
         *
         * @param initUserHiddenMessage The message that is sent to initialize the SDK to the server, but not displayed in the UI.
         * @return This builder.
         */
        public BotsConfigurationBuilder initUserHiddenMessage(String initUserHiddenMessage) {
            this.initUserHiddenMessage = initUserHiddenMessage;
            return this;
        }

        /**
         * Sets the profile information for the current user.
         *
         * @param userProfile The profile information for the current user.
         * @return This builder. The default value is null.
         */
        public BotsConfigurationBuilder initUserProfile(User userProfile) {
            this.userProfile = userProfile;
            return this;
        }

        /**
         * Sets a delegate that is called to modify a message before sending, displaying, or notifying.
         *
         * @param messageModifierDelegate The delegate that is called to modify a message before sending, displaying, or notifying.
         * @return This builder. The default value is null.
         */
        public BotsConfigurationBuilder messageModifierDelegate(MessageModifierDelegate messageModifierDelegate) {
            this.messageModifierDelegate = messageModifierDelegate;
            return this;
        }

        /**
         * Sets the notification customizer
         *
         * @param notificationCustomizer The notification customizer
         * @return This builder. The default value is null.
         */
        public BotsConfigurationBuilder notificationCustomizer(NotificationCustomizer notificationCustomizer) {
            this.notificationCustomizer = notificationCustomizer;
            return this;
        }

        /**
         * Sets the hashset of share menu items.
         *
         * @param shareMenuItems The hashset of share menu items.
         *                       The value is ignored if shareMenuItems is null or empty.
         * @return This builder. The default values contain {CAMERA, VISUAL, AUDIO, FILE}.
         */
        public BotsConfigurationBuilder shareMenuItems(HashSet<ShareMenuItem> shareMenuItems) {
            // A null or empty set is ignored and the previous set stays, which by default is all
            // four items. Otherwise the caller's set is stored by reference, so later edits to it
            // change the menu.
            if (shareMenuItems == null || shareMenuItems.size() <= 0) {
                if (Log.isLoggable("BotsConfiguration", Log.ERROR)) {
                    Log.e("BotsConfiguration", "Share menu items cannot be empty, showing all items instead.");
                }
            } else {
                this.shareMenuItems = shareMenuItems;
            }
            return this;
        }

        /**
         * Sets whether to show the avatar of the bot in the chat window..
         *
         * @param showBotAvatar true to show the avatar of the bot in the chat window, false otherwise.
         * @return This builder. The default value is false.
         */
        public BotsConfigurationBuilder showBotAvatar(boolean showBotAvatar) {
            this.showBotAvatar = showBotAvatar;
            return this;
        }

        /**
         * Sets whether to show the connection status.
         *
         * @param showConnectionStatus true to show the connection status, false otherwise.
         * @return This builder. The default value is false.
         */
        public BotsConfigurationBuilder showConnectionStatus(boolean showConnectionStatus) {
            this.showConnectionStatus = showConnectionStatus;
            return this;
        }

        /**
         * Sets whether to show the avatar of the person in the chat window.
         *
         * @param showPersonAvatar true to show the avatar of the person in the chat window, false otherwise.
         * @return This builder. The default value is false.
         */
        public BotsConfigurationBuilder showPersonAvatar(boolean showPersonAvatar) {
            this.showPersonAvatar = showPersonAvatar;
            return this;
        }

        /**
         * Sets whether to show the typing indication in the chat window.
         *
         * @param showTypingIndicator true to show the typing indication in the chat window, false otherwise.
         * @return This builder. The default value is true.
         */
        public BotsConfigurationBuilder showTypingIndicator(boolean showTypingIndicator) {
            this.showTypingIndicator = showTypingIndicator;
            return this;
        }

        /**
         * Sets the string containing the BCP-47 language tag for the speech recognition locale
         *
         * @param speechLocale The string containing the BCP-47 language tag for the speech recognition locale<p>
         *                     for example: "en-us"</p>
         * @return This builder. The default value is "en-us".
         */
        public BotsConfigurationBuilder speechLocale(String speechLocale) {
            this.speechLocale = speechLocale;
            return this;
        }

        /**
         * Sets the speech synthesis voice preferences.
         *
         * @param speechSynthesisVoicePreferences The speech synthesis voice preferences.
         * @return This builder.
         */
        public BotsConfigurationBuilder speechSynthesisVoicePreferences(ArrayList<SpeechSynthesisSetting> speechSynthesisVoicePreferences) {
            this.speechSynthesisVoicePreferences = speechSynthesisVoicePreferences;
            return this;
        }

        /**
         * Sets the chat window subtitle.
         *
         * @param subtitle The chat window subtitle.
         * @return This builder. The default value is null.
         */
        public BotsConfigurationBuilder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Sets the timestamp format.
         *
         * @param timestampFormat Thetimestamp format, for example: "dd/MM/yyyy".
         * @return This builder.
         */
        public BotsConfigurationBuilder timestampFormat(String timestampFormat) {
            // null, empty or whitespace-only input is rejected and the previous format is kept
            // (null unless set before). A non-blank pattern is tried with SimpleDateFormat, which
            // throws on unknown pattern letters. Only an accepted pattern is stored, untrimmed;
            // for example "dd/MM/yyyy" is stored as given.
            if (!TextUtils.isEmpty(timestampFormat != null ? timestampFormat.trim() : null)) {
                try {
                    // The formatter is built only to validate the pattern and is then discarded.
                    new SimpleDateFormat(timestampFormat);
                    this.timestampFormat = timestampFormat;
                } catch (Exception e) {
                    if (Log.isLoggable("BotsConfiguration", Log.ERROR)) {
                        Log.e("BotsConfiguration", "Invalid timestamp format: " + timestampFormat + ". Reason: " + e.getMessage());
                    }
                }
            } else if (Log.isLoggable("BotsConfiguration", Log.ERROR)) {
                Log.e("BotsConfiguration", "Invalid timestamp format: " + timestampFormat);
            }
            return this;
        }

        /**
         * Sets the chat window title.
         *
         * @param title The chat window title.
         * @return This builder.
         */
        public BotsConfigurationBuilder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the timeout for the typing indicator, that is, how long the typing indicator appears in the UI for,
         * if no more events to display fire in that period of time.
         *
         * @param timeout The timeout for the typing indicator.
         * @return This builder. The default value is 20.
         */
        public BotsConfigurationBuilder typingIndicatorTimeout(long timeout) {
            // No range check is made; zero or negative values are stored as given.
            this.typingIndicatorTimeout = timeout;
            return this;
        }

        /**
         * Sets the user ID for the Bots configuration.
         * Note: If useAuthToken is true, the user ID that you set here would be overwritten
         * by the user ID in the JSON Web Token from the authentication token provider.
         *
         * @param userId The user ID for the Bots configuration.
         * @return This builder. If no user ID is set and useAuthToken is false, a random UUID is used.
         */
        public BotsConfigurationBuilder userId(String userId) {
            // build() overwrites this in token mode. Outside token mode, a null or empty value is
            // replaced by a random UUID at build time.
            this.userId = userId;
            return this;
        }

        /**
         * Sets the YouTube API key.
         *
         * @param youTubeApiKey The YouTube API key.
         * @return This builder. The default value is null.
         */
        public BotsConfigurationBuilder youTubeApiKey(String youTubeApiKey) {
            this.youTubeApiKey = youTubeApiKey;
            return this;
        }
    }
    /**
     * Holds the notification channel and texts. An instance with these defaults is used whenever
     * the builder has no customizer.
     */
    public static class NotificationCustomizer {
        /**
         * Defaults used by the no-argument constructor and by the single-argument one, which
         * replaces only channelId.
         */
        public String channelId = "odaas_bots_notification";
        public String title = "OracleChatBot";
        public String channelName = "odaas_bots_notification";
        public String description = "Notifications for messages received from bot are passed through this channel.";

        /**
         * Keeps every default.
         */
        public NotificationCustomizer() {
        }

        /**
         * Returns the Notification Channel ID
         * The default channelId is "odaas_bots_notification"
         *
         * @return The Notification Channel ID
         */
        public String getChannelId() {
            return channelId;
        }

        /**
         * Returns the Notification Channel Name
         * The default channelName is "odaas_bots_notification"
         *
         * @return The Notification Channel Name
         */
        public String getChannelName() {
            return channelName;
        }

        /**
         * Returns the Notification Channel Description
         * The default description is "Notifications for messages received from bot are passed through this channel."
         *
         * @return The Notification Channel Description
         */
        public String getDescription() {
            return description;
        }

        /**
         * Returns the Notification Title
         * The default title is "OracleChatBot"
         *
         * @return The Notification Title
         */
        public String getTitle() {
            return title;
        }

        /**
         * Notification Channel Name
         *
         * @param channelName Notification Channel Name
         */
        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        /**
         * Notification Channel Description
         *
         * @param description Notification Channel Description
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Notification Title
         *
         * @param title Notification Title
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Notification Channel ID
         *
         * @param channelId Notification Channel ID
         */
        public NotificationCustomizer(String channelId) {
            // Only the channel ID changes; name, description and title keep their defaults.
            this.channelId = channelId;
        }

        /**
         * Notification Customizer
         *
         * @param channelId          Notification Channel ID
         * @param channelName        Notification Channel Name
         * @param channelDescription Notification Channel Description
         * @param notificationTitle  Notification Title
         */
        public NotificationCustomizer(String channelId, String channelName, String channelDescription, String notificationTitle) {
            // All four values are replaced as given, so a null argument replaces its default with
            // null.
            this.channelId = channelId;
            this.channelName = channelName;
            this.description = channelDescription;
            this.title = notificationTitle;
        }
    }
}
