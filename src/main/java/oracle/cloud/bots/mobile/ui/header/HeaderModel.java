package oracle.cloud.bots.mobile.ui.header;

import java.util.List;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.ui.base.ModelDelegate;
import oracle.cloud.bots.mobile.ui.util.AppPreferences;

/**
 * Thin wrapper over static Bots calls, so the presenter talks to a model instead of to Bots
 * directly. Preference flags come from ModelDelegate.
 */
public class HeaderModel extends ModelDelegate {

    /**
     * Header constructor
     * @param appPreferences AppPreferences object required
     */
    HeaderModel (AppPreferences appPreferences) {
        super(appPreferences);
    }

    /**
     * Retrieve conversations from core
     * @return the list of conversations
     */
    List<Message> loadConversations() {
        return Bots.getAllConversations();
    }

    /**
     * Clear all the conversation history
     */
    boolean clearHistory() {
        // The presenter notifies its listener only when this returns true.
        return Bots.clearConversationHistory();
    }

    /**
     * Get the configuration of the chat
     * @return A BotsConfiguration object
     */
    public BotsConfiguration getConfiguration() {
        return Bots.getBotsConfiguration();
    }

    /**
     * Stop any audio response
     */
    void stopAudioResponse() { Bots.stopBotAudioResponse();}

    /**
     * Returns whether text to speech engine is playing
     * @return A boolean with the state
     */
    boolean isSpeaking() { return Bots.isSpeaking();}
}
