/*
 * Gives the conversation presenter a thin model layer: each method forwards straight to the static
 * Bots API, and preference access comes from ModelDelegate.
 */
package oracle.cloud.bots.mobile.ui.conversation;

import java.util.List;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.PostBackAction;
import oracle.cloud.bots.mobile.ui.base.ModelDelegate;
import oracle.cloud.bots.mobile.ui.util.AppPreferences;

/**
 * Class implementation of {@link ModelDelegate}.
 */
public class ConversationInteractor extends ModelDelegate {

  ConversationInteractor(AppPreferences pref) {
    super(pref);
  }

  List<Message> getMessages() {
    return Bots.getAllConversations();
  }

  public BotsConfiguration getConfiguration() {
    return Bots.getBotsConfiguration();
  }

  void sendMessage(final String text) {
    // Whitespace is trimmed before sending, so "  hi " is sent as "hi"; a null text throws.
    Bots.sendMessage(text.trim());
  }

  void sendPostBack(final PostBackAction action) {
    Bots.sendPostBack(action);
  }

  void stopSpeech() {
    Bots.stopBotAudioResponse();
  }

  boolean isSpeaking() {
    return Bots.isSpeaking();
  }
}
