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

@Implements(TextToSpeech.class)
public class SpeakingEngine extends ShadowTextToSpeech {
    /** How long one character takes to speak. */
    static final long MILLIS_PER_CHAR = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object queue = new Object();
    private long busyUntil;

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, final String utteranceId) {
        super.speak(text, queueMode, params, null);
        if (queueMode == TextToSpeech.QUEUE_FLUSH) stop();
        long start = Math.max(SystemClock.uptimeMillis(), busyUntil);
        busyUntil = start + MILLIS_PER_CHAR * text.length();
        final UtteranceProgressListener listener = getUtteranceProgressListener();
        if (listener != null && utteranceId != null) {
            handler.postAtTime(() -> listener.onStart(utteranceId), queue, start);
            handler.postAtTime(() -> listener.onDone(utteranceId), queue, busyUntil);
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
    protected boolean isSpeaking() {
        return SystemClock.uptimeMillis() < busyUntil;
    }
}
