/*
 * The chat-bot server stand-in's speech recognizer (see BotServer): it hears 16 kHz 16-bit
 * little-endian PCM and tells what it heard from the audio itself: its pitch (from the rate of
 * zero crossings), its loudness and its length. Silence is an error, the one of no speech heard
 * (no_speech_timeout), as no speech is in it, and gives no partial result.
 */
package botstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

final class Hearing {

    static final int RATE = 16000;
    /** Below this root-mean-square level (about -50 dBFS) the audio counts as silence. */
    static final double SILENCE = 100;

    final String locale;
    final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    int requests;

    Hearing(String locale) {
        this.locale = locale;
    }

    synchronized void add(byte[] frame) {
        audio.write(frame, 0, frame.length);
    }

    synchronized double seconds() {
        return audio.size() / 2.0 / RATE;
    }

    /** {"event":"partialResult","nbest":[…]} for what has been heard so far. */
    synchronized String partial() {
        JsonObject partial = best(utterance(), score());
        partial.addProperty("event", "partialResult");
        return partial.toString();
    }

    /** {"requestId","nbest":[{utterance, score}]}, or {"resultCode": "{\"message\": \"no_speech_timeout\"}"} for silence. */
    synchronized String result() {
        if (silent()) {
            JsonObject message = new JsonObject();
            message.addProperty("message", "no_speech_timeout");
            JsonObject error = new JsonObject();
            error.addProperty("resultCode", message.toString());
            return error.toString();
        }
        JsonObject result = best(utterance(), score());
        result.addProperty("requestId", locale + "-" + (++requests));
        return result.toString();
    }

    /** Whether what has been heard so far is silence. */
    synchronized boolean silent() {
        return rms() < SILENCE;
    }

    private static JsonObject best(String utterance, int score) {
        JsonObject model = new JsonObject();
        model.addProperty("utterance", utterance);
        model.addProperty("score", String.valueOf(score));
        JsonArray nbest = new JsonArray();
        nbest.add(model);
        JsonObject result = new JsonObject();
        result.add("nbest", nbest);
        return result;
    }

    /** For example "a 440 hertz tone for 1.0 seconds at -9 decibels". */
    String utterance() {
        return String.format(Locale.ROOT, "a %d hertz tone for %.1f seconds at %d decibels",
                Math.round(pitch() / 10) * 10, seconds(), Math.round(20 * Math.log10(Math.max(rms(), 1) / 32768)));
    }

    /** Confidence in percent: how far the audio stands above silence. */
    int score() {
        return (int) Math.max(0, Math.min(100, 100 * Math.log10(Math.max(rms(), 1) / SILENCE) / 2));
    }

    private short sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    double rms() {
        byte[] pcm = audio.toByteArray();
        int n = pcm.length / 2;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (double) sample(pcm, i) * sample(pcm, i);
        }
        return n == 0 ? 0 : Math.sqrt(sum / n);
    }

    /** The pitch in hertz: each period of a tone crosses zero twice. */
    double pitch() {
        byte[] pcm = audio.toByteArray();
        int n = pcm.length / 2;
        int crossings = 0;
        for (int i = 1; i < n; i++) {
            if ((sample(pcm, i - 1) < 0) != (sample(pcm, i) < 0)) {
                crossings++;
            }
        }
        return n == 0 ? 0 : crossings / 2.0 / ((double) n / RATE);
    }
}
