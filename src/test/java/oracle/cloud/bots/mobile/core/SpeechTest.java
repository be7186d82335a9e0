/*
 * Covers speech both ways through the SDK facade. Recognition takes a generated tone as microphone
 * input and reports partial and final results to a listener. A locale with no support is refused
 * at once, both through the API and from the chat screen's microphone button. Synthesis speaks a
 * bot answer with Robolectric's TextToSpeech shadow and then stops it. Each test builds the host
 * with both speech features enabled.
 */
package oracle.cloud.bots.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.find;

import android.Manifest;
import android.app.Application;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.ui.ConversationActivity;
import oracle.cloud.bots.mobile.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Recording streams the microphone's audio to the stand-in's recognizer and its result
 * arrives; an unsupported locale is refused, on the chat screen too; a bot answer is spoken and
 * stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechTest {

    /** What the speech listener is told, one line per call. */
    static final class Heard implements IBotsSpeechListener {
        /**
         * Copy-on-write so the test can iterate the calls while listener callbacks append to it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that a result set by whichever thread calls back is seen by the polling
         * await.
         */
        volatile BotsSpeechResult result;

        @Override
        public void onError(String errorMsg) {
            calls.add("error " + errorMsg);
        }

        @Override
        public void onSuccess(BotsSpeechResult botsSpeechResult) {
            result = botsSpeechResult;
        }

        @Override
        public void onSuccess(String text) {
            calls.add("result " + text);
        }

        /**
         * Audio level updates are ignored; only text events are logged.
         */
        @Override
        public void onActiveSpeechUpdate(byte[] bytes) {
        }

        @Override
        public void onPartialResult(String text) {
            calls.add("partial " + text);
        }

        @Override
        public void onOpen() {
            calls.add("open");
        }

        @Override
        public void onClose(int status, String reason) {
        }
    }

    @After
    public void tearDown() {
        // Resets the fake microphone source so a tone set by one test does not feed later ones.
        ShadowAudioRecord.clearSource();
        BotsHost.destroy();
    }

    private static BotsHost.Events init(String userId) throws Exception {
        return BotsHost.init(BotsHost.builder(userId).enableSpeechRecognition(true).enableSpeechSynthesis(true).build());
    }

    @Test
    public void recordingStreamsAudioAndTheResultArrives() throws Exception {
        // A 440 Hz tone stands in for the user's voice.
        ShadowAudioRecord.setSource(BotsHost.tone(440));
        init("user-speech");
        // The locale is expected to show up in the result's request id, checked below.
        Bots.setSpeechLocale("fr-fr");
        Heard heard = new Heard();
        Bots.startRecording(heard);
        assertTrue(await(Bots::isRecording));
        // Stops only once a partial result shows that audio was heard.
        await(() -> heard.calls.stream().anyMatch(call -> call.startsWith("partial ")));
        Bots.stopRecording(false);

        // Waits for the structured result; its first utterance must also have come through the
        // text callback.
        BotsSpeechResult result = await(() -> heard.result);
        String utterance = result.getSpeakModelList().get(0).getUtterance();
        assertEquals("fr-fr-1", result.getRequestId());
        assertTrue(heard.calls.contains("result " + utterance));
        assertFalse(Bots.isRecording());
    }

    @Test
    public void unsupportedLocaleIsRefused() throws Exception {
        init("user-speech-locale");
        Bots.setSpeechLocale("xx-yy");
        Heard heard = new Heard();
        Bots.startRecording(heard);
        // The refusal is synchronous: the only call logged is the error, with no open.
        assertEquals(List.of("error unsupported_speech_locale"), heard.calls);
        assertFalse(Bots.isRecording());

        // On the chat screen, the microphone button (the send button while nothing is typed) says so.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConversationActivity screen = BotsHost.openChat().get();
        // With the input empty, the send button acts as the microphone.
        screen.findViewById(R.id.odaas_button_send).performClick();
        await(() -> find(screen, screen.getString(R.string.odaas_error_speech_unsupported_locale), true));
        assertFalse(Bots.isRecording());
    }

    @Test
    public void botAnswerIsSpokenAndStopped() throws Exception {
        BotsHost.Events events = init("user-speech-tts");
        // The synthesis service is initialised before anything is spoken.
        Bots.initSpeechSynthesisService();
        Bots.sendMessage("read this aloud");
        Message answer = events.answer(0);

        Bots.startBotAudioResponse(answer.getTextForSpeechSynthesis());
        // Reads the synthesizer's TextToSpeech through package access to inspect its shadow.
        ShadowTextToSpeech tts = shadowOf(Bots.sdkInstance.speechSynthesizer.tts);
        assertEquals("You said: read this aloud", tts.getLastSpokenText());
        // QUEUE_ADD queues the answer behind any speech already playing instead of flushing it.
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
        Bots.stopBotAudioResponse();
        assertTrue(tts.isStopped());
    }
}
