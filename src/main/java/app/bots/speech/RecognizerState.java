package app.bots.speech;

import android.media.AudioRecord;

import java.util.concurrent.atomic.AtomicBoolean;

import okio.ByteString;

import oracle.cloud.bots.mobile.core.IBotsSpeechListener;

/**
 * Streams microphone audio to the speech socket until stopped or the socket stops being ready,
 * then ends the audio and releases the recorder.
 */
public class RecognizerState implements Runnable {
    public AtomicBoolean running = new AtomicBoolean(false);
    public AudioRecord recorder;
    public SpeechSession session;
    public IBotsSpeechListener listener;

    public RecognizerState(AudioRecord recorder, SpeechSession session,
                           IBotsSpeechListener listener) {
        this.recorder = recorder;
        this.session = session;
        this.listener = listener;
    }

    /**
     * Clearing the flag lets run() leave its loop after the current read. Only the interrupt path
     * cancels the socket, and it marks the listener as cancelling first.
     */
    public void stopStreaming(boolean interrupt) {
        running.set(false);
        SpeechSession session = this.session;
        SpeechSocketListener listener = ((SpeechSocket) session).listener;
        listener.cancelled = false;
        if (interrupt && session != null) {
            listener.cancelled = true;
            ((SpeechSocket) session).socket.cancel();
        }
    }

    @Override
    public void run() {
        running.set(true);
        short[] samples = new short[1024];
        while (running.get() && ((SpeechSocket) session).ready) {
            recorder.read(samples, 0, 1024);
            // 1024 samples make 2048 bytes, low byte first: sample 0x1234 becomes 0x34, 0x12.
            byte bData[] = new byte[2048];
            // Convert the 16-bit samples to little-endian PCM bytes
            for (int i = 0; i < 1024; i++) {
                bData[i * 2] = (byte) (samples[i] & 0xff);
                bData[i * 2 + 1] = (byte) (samples[i] >> 8);
                samples[i] = 0;
            }
            if (listener != null)
                listener.onActiveSpeechUpdate(bData);
            SpeechSocket socket = (SpeechSocket) session;
            ByteString bSString = ByteString.of(bData);
            socket.socket.send(bSString);
        }
        // Tells the server that no more audio follows. This is sent only while the socket is still
        // ready.
        if (session != null && ((SpeechSocket) session).ready) {
            ((SpeechSocket) session).socket.send("{ \"event\": \"audioDone\" }");
        }
        // Resets the running flag only, leaving the cancelling mark and the socket as they are.
        running.set(false);
        recorder.stop();
        recorder.release();
        recorder = null;
    }

}
