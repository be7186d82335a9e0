package oracle.cloud.bots.mobile.core;

import org.json.JSONObject;

/**
 * The BotsSpeechModel class represents the BotsSpeechModel.
 */
public class BotsSpeechModel {
    public String utterance;
    public int confidence;

    public BotsSpeechModel(JSONObject jsonObject) {
        this.utterance = jsonObject.optString("utterance");
        // "score" is read as text and must parse as a whole number. A missing score (empty string)
        // or a decimal such as "0.9" leaves confidence at -1.
        String confidence = jsonObject.optString("score");
        try {
            this.confidence = Integer.parseInt(confidence);
        } catch (NumberFormatException e) {
            this.confidence = -1;
        }
    }

    /**
     * Returns the confidence.
     *
     * @return The confidence.
     */
    public int getConfidence() {
        return confidence;
    }

    /**
     * Returns the utterances.
     *
     * @return The utterances.
     */
    public String getUtterance() {
        return utterance;
    }
}
