/*
 * Receives the speech WebSocket's events, turns recognition JSON into calls on an
 * IBotsSpeechListener, and keeps the owning SpeechSocket's ready flag in step with the connection.
 * The session must be set before any event arrives, because every callback casts it to
 * SpeechSocket; the SpeechSocket constructor does this. ready is set on open and cleared on
 * closing, on failure, after a final result and on a parse error.
 */
package app.bots.speech;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import oracle.cloud.bots.mobile.core.BotsSpeechModel;
import oracle.cloud.bots.mobile.core.BotsSpeechResult;
import oracle.cloud.bots.mobile.core.IBotsSpeechListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechSocketListener extends WebSocketListener
{
    public static final String LOG_TAG = "f";

    /**
     * When set, a failure is still logged and still clears ready, but it is not passed to onError.
     */
    public boolean cancelled;
    public SpeechSession session;
    /**
     * The default callbacks do nothing, so results are dropped until another listener is assigned.
     */
    public IBotsSpeechListener listener = new IBotsSpeechListener()
    {
        @Override
        public void onOpen()
        {

        }

        @Override
        public void onSuccess(String text)
        {

        }

        @Override
        public void onSuccess(BotsSpeechResult result)
        {

        }

        @Override
        public void onPartialResult(String test)
        {

        }

        @Override
        public void onError(String text)
        {

        }

        @Override
        public void onActiveSpeechUpdate(byte[] buffer)
        {

        }

        @Override
        public void onClose(int code, String reason)
        {

        }
    };

    public void setSession(SpeechSession session)
    {
        this.session = session;
    }

    /**
     * Clears ready, answers the close handshake and reports the close.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason)
    {
        clearReady();
        // Replying with the normal closure code 1000 completes the close handshake the server
        // started.
        webSocket.close(1000, null);

        listener.onClose(code, reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response)
    {
        // Logs only when the ERROR level is enabled for this tag.
        if (Log.isLoggable(LOG_TAG, Log.ERROR))
            Log.e(LOG_TAG, "Error in speech recognition process: " + t.getMessage());

        clearReady();

        if (!cancelled)
            listener.onError(t.getMessage());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text)
    {
        try
        {
            // Null or empty frames are ignored.
            if (!MessageUtils.isNullOrEmpty(text))
            {
                // Frames are told apart by the substring partialResult anywhere in the text.
                // Without it the frame is a final result; with it the frame is an interim one.
                if (!text.contains("partialResult"))
                {
                    JSONObject jsonObject = new JSONObject(text);
                    BotsSpeechResult speechResult = new BotsSpeechResult(jsonObject);

                    // A final result with at least one model reports the first model's utterance
                    // and then the whole result, in that order.
                    if (speechResult.getSpeakModelList().size() > 0)
                    {
                        BotsSpeechModel model = speechResult.getSpeakModelList().get(0);
                        listener.onSuccess(model.getUtterance());
                        listener.onSuccess(speechResult);
                    }
                    else
                    {
                        // resultCode must itself hold JSON text. If it doesn't parse, the catch
                        // below clears ready, reports an error and closes the socket.
                        JSONObject errormsgJsonObj = new JSONObject(jsonObject.optString("resultCode"));
                        String errorMessage = errormsgJsonObj.optString("message");
                        listener.onError(errorMessage);
                    }

                    // Close the socket if the session is still marked ready.
                    if (((SpeechSocket) session).ready)
                    {
                        clearReady();
                        webSocket.close(1000, null);
                    }
                }
                else
                {
                    JSONObject jsonObject = new JSONObject(text);
                    BotsSpeechResult speechResult = new BotsSpeechResult(jsonObject);
                    // Only the first model's utterance is passed on as the partial text.
                    BotsSpeechModel model = speechResult.getSpeakModelList().get(0);
                    listener.onPartialResult(model.getUtterance());
                }
            }
        }
        catch (JSONException jsonException)
        {
            // A parse failure clears ready, logs, tells the listener and closes the socket.
            clearReady();

            if (Log.isLoggable(LOG_TAG, Log.ERROR))
                Log.e(LOG_TAG, "Error in parsing speech response: " + jsonException.getMessage());

            listener.onError(jsonException.getMessage());
            webSocket.close(1000, null);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response)
    {
        ((SpeechSocket) session).ready = true;
        // ready is set before onOpen is called, so the callback already sees the session as ready.
        listener.onOpen();
    }

    /**
     * Every ending path calls this, and the cast requires the session to be a SpeechSocket.
     */
    public final void clearReady()
    {
        ((SpeechSocket) session).ready = false;
    }
}
