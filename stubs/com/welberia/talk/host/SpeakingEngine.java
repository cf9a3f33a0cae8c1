// Stand-in for the device's speech engine under the Robolectric host: speaks each queued text in turn, taking a time that grows with its length, and reports each start and end to the app.
package com.welberia.talk.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@Implements(TextToSpeech.class)
public class SpeakingEngine extends ShadowTextToSpeech {
    /** How long one character takes to speak. */
    static final long MILLIS_PER_CHAR = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object queue = new Object();
    private long busyUntil;
    public float rate = 1, pitch = 1;

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, final String utteranceId) {
        super.speak(text, queueMode, params, null);
        if (queueMode == TextToSpeech.QUEUE_FLUSH) stop();
        long start = Math.max(SystemClock.uptimeMillis(), busyUntil);
        // Speaking time depends only on text length and ignores the stored rate, unlike a real
        // engine, where a higher speech rate makes speech shorter.
        busyUntil = start + MILLIS_PER_CHAR * text.length();
        final UtteranceProgressListener listener = getUtteranceProgressListener();
        if (listener != null && utteranceId != null) {
            handler.postAtTime(() -> listener.onStart(utteranceId), queue, start);
            handler.postAtTime(() -> listener.onDone(utteranceId), queue, busyUntil);
        }
        return TextToSpeech.SUCCESS;
    }

    /** Writes the text as a WAV file, one tone per letter, and reports its end when the time to speak it has passed. */
    @Implementation
    @Override
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, final String utteranceId) throws IOException {
        int sampleRate = 16000;
        int samples = (int) (sampleRate * MILLIS_PER_CHAR * text.length() / 1000);
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(2 * sampleRate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            char letter = text.charAt((int) ((long) i * text.length() / samples));
            // Each character becomes a plain tone or silence, not the synthesized speech a real
            // engine writes to the file.
            double tone = Character.isLetterOrDigit(letter) ? Math.sin(2 * Math.PI * (200 + 4 * (letter % 64)) * i / sampleRate) : 0;
            wav.putShort((short) (8000 * tone));
        }
        Files.write(file.toPath(), wav.array());
        final UtteranceProgressListener listener = getUtteranceProgressListener();
        if (listener != null && utteranceId != null) {
            handler.post(() -> listener.onStart(utteranceId));
            handler.postDelayed(() -> listener.onDone(utteranceId), MILLIS_PER_CHAR * text.length());
        }
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    @Override
    protected int stop() {
        handler.removeCallbacksAndMessages(queue);
        busyUntil = 0;
        return super.stop();
    }

    @Implementation
    protected int setSpeechRate(float rate) {
        this.rate = rate;
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected int setPitch(float pitch) {
        this.pitch = pitch;
        return TextToSpeech.SUCCESS;
    }

    @Override
    public String toString() {
        return "rate " + rate + ", pitch " + pitch + ", language " + getCurrentLanguage();
    }

    @Implementation
    protected boolean isSpeaking() {
        // The answer comes from the scheduled end time alone, not from asking an engine whether
        // audio is playing.
        return SystemClock.uptimeMillis() < busyUntil;
    }
}
