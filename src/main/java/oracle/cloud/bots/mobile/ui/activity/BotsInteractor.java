/*
 * Gives the chat presenter an instance-level model over the static Bots client: each
 * package-visible method forwards one call to Bots and returns its result unchanged. The calls
 * cover connection status, UI event listener registration, configuration, speech synthesis and
 * audio playback, the unread count and location sending. Preferences passed to the second
 * constructor go to ModelDelegate, whose getFlag the presenter uses for stored switches; the
 * no-argument constructor leaves them unset.
 */
package oracle.cloud.bots.mobile.ui.activity;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.ConnectionStatus;
import oracle.cloud.bots.mobile.core.EventListener;
import oracle.cloud.bots.mobile.core.payload.Geolocation;
import oracle.cloud.bots.mobile.ui.base.ModelDelegate;
import oracle.cloud.bots.mobile.ui.util.AppPreferences;

public class BotsInteractor extends ModelDelegate {


    public BotsInteractor() {
    }

    public BotsInteractor(AppPreferences preferences) {
        super(preferences);
    }

    ConnectionStatus getConnectionStatus() {
        return Bots.getConnectionStatus();
    }

    void setEventListener(EventListener eventListener) {
        Bots.setUIEventListener(eventListener);
    }

    /**
     * @return Returns the current BotsConfiguration
     */
    public BotsConfiguration getConfiguration() {
        return Bots.getBotsConfiguration();
    }

    void stopAudioResponse() {
        Bots.stopBotAudioResponse();
    }

    void shutdownAudioResponse() {
        Bots.shutdownBotAudioResponse();
    }

    void initSpeechSynthesis() {
        Bots.initSpeechSynthesisService();
    }

    /**
     * Returns whatever Bots reports; ChatPresenter calls this without using the result.
     */
    boolean clearUnreadCount() {
       return Bots.clearUnreadCount();
    }

    void sendLocation(Geolocation geolocation) {
        Bots.sendLocation(geolocation);
    }

    void startAudioResponse(String botResponse) {
        Bots.startBotAudioResponse(botResponse);
    }
}
