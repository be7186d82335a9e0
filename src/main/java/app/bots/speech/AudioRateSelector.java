/*
 * Works out which capture sample rates this device's AudioRecord accepts for 16-bit PCM on the
 * default input channel, and keeps only those from the static sampleRates list. Construction also
 * fetches the shared SpeechClient, which starts a speech session when the configuration asks for
 * auto-reconnect.
 */
package app.bots.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.bots.mobile.core.BotsConfiguration;

public class AudioRateSelector
{
    public List<Integer> supportedRates;
    public static int[] sampleRates = new int[] { 16000 };
    public static SpeechClient client;

    public AudioRateSelector(BotsConfiguration conf)
    {
        // conf is stored before the client is fetched; findSupportedRates does not read it.
        this.conf = conf;
        client = SpeechClient.getInstance(conf);
        supportedRates = findSupportedRates();
    }

    public final List<Integer> findSupportedRates()
    {
        List<Integer> supportedRates = new ArrayList<>();

        int minBufferSize = 0;

        for (int rate : sampleRates)
        {
            minBufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

            // getMinBufferSize returns a negative error code for a rate the hardware rejects, so
            // only a positive size marks the rate as supported.
            if (minBufferSize > 0)
                supportedRates.add(rate);
        }

        return supportedRates;
    }

    public BotsConfiguration conf;
    public RecognizerState recognizerState;
    public String locale;
}
