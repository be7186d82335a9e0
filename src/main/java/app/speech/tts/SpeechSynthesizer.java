/*
 * Creates a TextToSpeech engine by package name and chooses its voice in the init callback from
 * the configured preferences. After a successful init, three passes run in turn: an installed
 * voice whose name matches a preference exactly, then the first preference whose language the
 * engine accepts with an installed voice, and finally the engine's default voice. Each pass that
 * succeeds returns from onInit, so the later passes run only when the earlier ones find nothing.
 */
package app.speech.tts;

import android.app.Application;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;

import java.util.Locale;
import java.util.Set;

import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.SpeechSynthesisSetting;

public class SpeechSynthesizer {

    /**
     * Public engine handle; the preference-based voice is applied to it only once onInit has run.
     */
    public TextToSpeech tts;

    public SpeechSynthesizer(Application application, BotsConfiguration configuration) {
        tts = new TextToSpeech(application.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // With no preferences configured, no voice is set, so the engine keeps its own
                    // selection.
                    if (configuration.getSpeechSynthesisVoicePreferences() != null) {
                        Set<Voice> supportedVoices = tts.getVoices();
                        // Search for voice by voice name setting, if exact match found then use the voice
                        for (SpeechSynthesisSetting speechSynthesisSeting : configuration.getSpeechSynthesisVoicePreferences()) {
                            for (Voice voice : supportedVoices) {
                                // Voices flagged as not installed are skipped. Preferences are
                                // tried in list order, so an earlier preference wins over a later
                                // one that also matches.
                                if (!voice.getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)) {
                                    if (speechSynthesisSeting.getName() != null &&
                                        speechSynthesisSeting.getName().equals(voice.getName())) {
                                        tts.setVoice(voice);

                                        // Returning leaves onInit entirely, which skips the
                                        // language pass and the default-voice fallback.
                                        return;
                                    }
                                }
                            }
                        }
                        // if we didn't find an exact voice/name match  then search by locale
                        // first  match from the voiceprefs found will be set as the voice
                        for (SpeechSynthesisSetting pref : configuration.getSpeechSynthesisVoicePreferences()) {
                            Locale locale = pref.getLanguage();
                            int result = tts.setLanguage(locale);
                            // A language counts as chosen only when the voice in use afterwards
                            // exists and is installed, and setLanguage reported neither missing
                            // data nor no support.
                            if (tts.getVoice() != null && !tts.getVoice().getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)) {
                                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                                    return;
                                }
                                // This error is logged only when an installed voice exists but the
                                // language result was rejected; a null or uninstalled voice moves
                                // on to the next preference without logging.
                                if(Log.isLoggable("a", Log.ERROR))
                                    Log.e("a", "The Language is not supported!");
                            }
                        }
                        // if no setting matches just use the default voice.
                        tts.setVoice(tts.getDefaultVoice());
                    }
                } else {
                    // When init fails, no voice is chosen and only the log entry records the
                    // failure.
                    if(Log.isLoggable("a", Log.ERROR))
                        Log.e("a", "TextToSpeech service initialization failed!");
                }
            }
        }, "com.google.android.tts");
    }
}
