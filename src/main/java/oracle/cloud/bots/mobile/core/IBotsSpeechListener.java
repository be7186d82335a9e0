package oracle.cloud.bots.mobile.core;

/**
 * The IBotsSpeechListener interface handles response from speech recognition.
 */
public interface IBotsSpeechListener {
    /**
     * Returns the failed message from the Audio Server.
     *
     * @param errorMsg the error message.
     */
    void onError(String errorMsg);

    /**
     * Returns the BotsSpeechResult object.
     *
     * @param botsSpeechResult The BotsSpeechResult object.
     */
    void onSuccess(BotsSpeechResult botsSpeechResult);

    /**
     * Returns the result from the Audio Server.
     *
     * @param result the result from the Audio Server.
     * @deprecated This callback should be ignored, and the speech recognition result should be obtained with onSuccess(BotsSpeechResult botsSpeechResult).
     */
    @Deprecated
    void onSuccess(String result);

    /**
     * Returns a byte array that represents the active speech characteristics (Max amplitude/Avg amplitude).
     *
     * @param bytes the active speech characteristics (Max amplitude/Avg amplitude)
     */
    void onActiveSpeechUpdate(byte[] bytes);

    /**
     * Returns a partial result from the Audio Server.
     *
     * @param text the partial result from the Audio Server.
     */
    void onPartialResult(String text);

    /**
     * Called when an audio request is opened.
     */
    void onOpen();

    /**
     * Returns the status of closing the audio request.
     *
     * @param status the status of closing the audio request.
     * @param reason the status and the reason of closing the audio request.
     */
    void onClose(int status, String reason);
}
