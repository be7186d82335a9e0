package app.bots.speech;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import oracle.cloud.bots.mobile.core.BotsConfiguration;

/**
 * Bots voice interface's web socket instance to stream audio data to the cloud backend.
 * <p>
 * Instances are created via the SessionBuilder class.
 */
public final class SpeechSocket implements SpeechSession
{
    public final WebSocket socket;

    public SpeechSocketListener listener;

    /**
     * Written from OkHttp's callback thread and read from others. Volatile makes each write
     * visible without locking.
     */
    public volatile boolean ready;

    /**
     * @param socket   instance to be used for all work within this class
     * @param listener callback providing real-time information on the
     *                 state of the voice session's websocket connection
     */
    public SpeechSocket(WebSocket socket, SpeechSocketListener listener)
    {
        this.socket = socket;
        this.listener = listener;
        listener.setSession(this);
    }

    /**
     * Builder class used to construct a new Session instance
     */
    public static final class SessionBuilder
    {
        public BotsConfiguration conf;
        public OkHttpClient mHttpClient;

        /**
         * Invoke to build a new websocket instance
         *
         * Initiates an asynchronous request with the Voice pipeline to establish a websocket
         * and returns an instance of a session.
         */
        public SpeechSocket createSession()
        {
            SpeechSocketListener listener = new SpeechSocketListener();
            Map<String, String> headers = new HashMap<>();

            // The full ws URL is set below as the encoded path of this scheme-less Uri. The result
            // reads protocol + host +
            // /voice/stream/recognize/<locale>/generic?channelId=…&userId=….
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("channelId", conf.getServerConnectionConfig().channelId)
                    .appendQueryParameter("userId", conf.getServerConnectionConfig().userId);
            String host = conf.getServerConnectionConfig().host;
            // Over TLS like the chat socket, which is always wss:// (secure only says whether a
            // token is sent).
            String protocol = "wss://";
            String speechServiceURL = protocol.concat(host).concat("/voice/stream/recognize/")
                    .concat(conf.getSpeechLocale().concat("/generic"));
            String url = builder.encodedPath(speechServiceURL).build().toString();

            // headers is always empty here, so every form value takes its default. The encoding
            // default is 16000 Hz little-endian linear PCM, which matches the only rate
            // AudioRateSelector probes.
            Map<String, String> formData = new HashMap<>();

            if (headers.containsKey("culture"))
                formData.put("culture", headers.get("culture"));
            else
                formData.put("culture", "en-us");

            if (headers.containsKey("domain"))
                formData.put("domain", headers.get("domain"));
            else
                formData.put("domain", "alarm");

            if (headers.containsKey("version"))
                formData.put("version", headers.get("version"));
            else
                formData.put("version", "latest");

            if (headers.containsKey("token"))
                formData.put("token", headers.get("token"));
            else
                formData.put("token", "recognize");

            if (headers.containsKey("encoding"))
                formData.put("encoding", headers.get("encoding"));
            else
                formData.put("encoding", "audio/raw;rate=16000;coding=linear;byteorder=LE");

            Request.Builder requestBldr = new Request.Builder().url(url);

            // The Authorization header is sent only when secure is set.
            if (conf.getServerConnectionConfig().secure)
            {
                requestBldr.addHeader("Authorization", "Bearer " +
                                                       conf.getServerConnectionConfig().accessToken // access token
                );
            }

            requestBldr
                    .addHeader("culture", formData.get("culture"))
                    .addHeader("domain", formData.get("domain"))
                    .addHeader("token", formData.get("token"))
                    .addHeader("encoding", formData.get("encoding"));
            // version always has a value, so this header is always added.
            if (formData.containsKey("version"))
                requestBldr.addHeader("version", formData.get("version"));

            Request request = requestBldr.build();
            // Returns before the handshake completes. The open and all later events arrive on the
            // listener from OkHttp's thread.
            WebSocket socket = mHttpClient.newWebSocket(request, listener);
            final SpeechSocket session = new SpeechSocket(socket, listener);

            return session;
        }
    }
}
