/*
 * Declares the footer operations a presenter drives: speech results and audio levels, errors,
 * input text, the attachment menu and the send/mic button. The presenter reads the draft text, the
 * input text and the send button tag back to decide what to do.
 */
package oracle.cloud.bots.mobile.ui.fragment.footer;

import oracle.cloud.bots.mobile.ui.base.BaseView;

public interface FooterView extends BaseView {

    void showPartialResult(String s);

    /**
     * FooterPresenter passes 32 per-bucket levels in decibels, one per slot.
     */
    void showAudioLevels(Float[] split);

    void showError(String message);

    void showSpeechError(String message);

    void hideUploadProgress();

    void clearInputField();

    void setInputText(String text);

    void setFooterStartPadding();

    void hideAttachmentButton();

    void showSpeechSendButton(boolean enabled);

    void hideMenuItem(int whichButton);

    void createAttachmentMenu();

    void hideCameraItem();

    void describeAttachButton();

    void setAttachmentMenuListener();

    /**
     * isSpeechSend picks the speech send button, otherwise the send button; enabled makes that
     * one button clickable at full opacity, or unclickable and dimmed.
     */
    void setSendButtonState(boolean isSpeechSend, boolean enabled);

    void setMicButton(int res, int descRes, int tagRes);

    void showSpeechView(String text);

    void showAttachmentMenu();

    String getDraftText();

    void startSpeech();

    String getInputText();

    /**
     * FooterPresenter compares this with R.string.odaas_button_tag_send, the tagRes given to
     * setMicButton.
     */
    int getSendButtonTag();

    void describeSendButton();

    void hideSpeechView(boolean moveTextToInput, boolean clearInput);
}
