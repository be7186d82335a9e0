package oracle.cloud.bots.mobile.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The BotsSpeechResult class represents the BotsSpeechResult.
 */
public class BotsSpeechResult {
    public String requestId;
    public List<BotsSpeechModel> speakModelList;

    public BotsSpeechResult(JSONObject jsonObject) {
        // optString gives an empty string when requestId is absent.
        requestId = jsonObject.optString("requestId");
        speakModelList = new ArrayList<>();
        // A missing or non-array "nbest" leaves an empty list, never null. Otherwise models keep
        // the array's order.
        JSONArray jsonArray = jsonObject.optJSONArray("nbest");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                BotsSpeechModel speechJsonModel = new BotsSpeechModel(jsonArray.optJSONObject(i));
                speakModelList.add(speechJsonModel);
            }
        }
    }

    /**
     * Returns the request ID.
     *
     * @return The request ID.
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Returns the BotsSpeechModel list.
     *
     * @return The BotsSpeechModel list.
     */
    public List<BotsSpeechModel> getSpeakModelList() {
        return speakModelList;
    }
}
