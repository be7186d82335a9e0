package app.bots.speech;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.util.DateTimeUtils;

/**
 * Bots Speech Client.
 * <p>
 * This class is responsible for setting up and managing a Bots Speech session.
 */

public class SpeechClient
{
    public SpeechSession session = null;

    public static BotsConfiguration botsConfiguration;

    //OkHttp client instance.
    public final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(DateTimeUtils.secToMilliSec(30), TimeUnit.MILLISECONDS) //30 seconds.
            .retryOnConnectionFailure(true)
            .writeTimeout(30, TimeUnit.SECONDS) //30 seconds.
            .readTimeout(30, TimeUnit.SECONDS)
            .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
            .build();

    public SpeechClient()
    {
    }

    /**
     * Every call overwrites the static configuration that later sessions read. With autoReconnect set, a
     * new session is started before the instance is returned.
     */
    public static SpeechClient getInstance(BotsConfiguration botsConfiguration)
    {
        SpeechClient.botsConfiguration = botsConfiguration;

        //Creates Websocket.
        if (botsConfiguration.getServerConnectionConfig().autoReconnect)
        {
            InstanceHolder.instance.createSession();
        }
        return InstanceHolder.instance;
    }

    public static class InstanceHolder
    {
        public static SpeechClient instance = new SpeechClient();
    }

    /**
     * Creates a new speech web socket session.
     * With autoReconnect, the session prepared by the previous call is returned and the next one
     * is prepared.
     */
    public final SpeechSession createSession()
    {
        // This path needs an existing session, because current is dereferenced first. The caller
        // gets that older session. The next socket connects asynchronously, so it replaces the
        // session field before this returns, and a second call never gets the same session again.
        if (botsConfiguration.getServerConnectionConfig().autoReconnect && session != null)
        {
            SpeechSession current = session;
            ((SpeechSocket) current).ready = true;
            SpeechSocket.SessionBuilder builder = new SpeechSocket.SessionBuilder();
            builder.conf = botsConfiguration;
            builder.mHttpClient = httpClient;
            session = builder.createSession();
            return current;
        }
        else
        {
            // Marks the new socket ready before its open is confirmed; onOpen sets the flag again.
            SpeechSocket.SessionBuilder builder = new SpeechSocket.SessionBuilder();
            builder.conf = botsConfiguration;
            builder.mHttpClient = httpClient;
            session = builder.createSession();

            ((SpeechSocket) session).ready = true;
        }
        return session;
    }
}
