package oracle.cloud.bots.mobile.ui.conversation;

import oracle.cloud.bots.mobile.ui.base.BaseView;

/**
 * View contract of the conversation screen.
 * 
 */

public interface ConversationView extends BaseView {
  /**
   * Display data in the conversation fragment.
   */
  void setupMessageList();

  /**
   * Refresh existing data in the conversation.
   */
  void refreshMessages();

  /**
   * Play notification sound.
   */
  void playNotificationSound();
}
