/*
 * Runs text-to-speech playback as a started service controlled by Intent actions to
 * onStartCommand, and reports progress to the UI through local broadcasts. A play action stores a
 * Parcelable sentence list and a start index. Once onInit succeeds, speakQueue queues all
 * remaining sentences at once, and each finished "speech" utterance advances currentIndex through
 * playNextSentence. Play, pause, resume, stop and the notification all share currentIndex. A
 * media-style foreground notification offers pause or resume and stop, AudioFocusListener pauses
 * or resumes on focus changes, and a synth action exports text to a WAV file.
 */
package com.welberia.talk.TTS;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.welberia.talk.Navigation.MainActivity;
import com.welberia.talk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that speaks sentences with TextToSpeech and exports text to WAV files.
 */

public class TtsService extends Service implements TextToSpeech.OnInitListener {
    /**
     * Static flag, true between onCreate and onDestroy, that other classes can read without
     * binding.
     */
    public static boolean isRunning = false;
    private TextToSpeech tts;
    /**
     * Both maps are filled in onInit, with utterance ids "speech" and "synth" that the progress
     * listener uses to tell playback from export.
     */
    private HashMap<String, String> speechParams = new HashMap<>();
    private HashMap<String, String> synthParams = new HashMap<>();
    private ArrayList<Sentence> sentences;
    /**
     * Index of the next sentence to announce. While sentence k is being spoken it holds k + 1,
     * because each sentence is announced and counted as it starts.
     */
    private int currentIndex = 0;
    private boolean paused = false;
    /**
     * Whether focus has been requested and not lost; it stops play and resume from requesting
     * focus again.
     */
    private boolean hasFocus = false;
    private boolean resumeAfterFocus = false;
    /**
     * Taken from the play extra "update_ui". It gates broadcastToUi only, and when it is false
     * stopPlayback also clears the sentences and title.
     */
    private boolean updateUi = true;
    /**
     * Set when play arrives before the engine is ready, so that onInit starts playback later.
     */
    private boolean playPending = false;
    private boolean ttsReady = false;
    private String title;

    private AudioManager audioManager;
    private AudioFocusListener focusListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("TTS_SERVICE", "Service created. Listing available engines:");
        // Initialisation is asynchronous; onInit is called later, and ttsReady stays false until
        // it succeeds.
        tts = new TextToSpeech(this, this);

        for (TextToSpeech.EngineInfo engine : tts.getEngines()) {
            Log.i("TTS_SERVICE", "ENGINE label: " + engine.label);
            Log.i("TTS_SERVICE", "ENGINE name: " + engine.name);
        }

        SharedPreferences prefs = getSharedPreferences("audioPrefs", Context.MODE_PRIVATE);
        float pitch = prefs.getFloat("audioPrefsPitch", 1.0f);
        float speed = prefs.getFloat("audioPrefsSpeed", 1.0f);

        // Values saved by TtsSettingsFragment, defaulting to 1.0 when nothing was stored.
        tts.setPitch(pitch);
        tts.setSpeechRate(speed);

        focusListener = new AudioFocusListener();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setupUtteranceListener();
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which is ignored along with any intent that
        // has no action.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Log.i("TTS_SERVICE", "Received action " + action);
            Crashlytics.setBool("mTts is null?", tts == null);

            if (action.equals("action_play")) {
                handlePlay(intent);
            } else if (action.equals("action_resume")) {
                resumePlayback();
            } else if (action.equals("action_pause")) {
                pausePlayback();
            } else if (action.equals("action_stop")) {
                stopPlayback();
            } else if (action.equals("action_reset")) {
                // Only rewinds the position and does not stop speech in progress.
                currentIndex = 0;
            } else if (action.equals("action_set_pitch")) {
                float pitch = intent.getExtras().getFloat("pitch", 1.0f);
                tts.setPitch(pitch);
            } else if (action.equals("action_set_speed")) {
                float speed = intent.getExtras().getFloat("speed", 1.0f);
                tts.setSpeechRate(speed);
            } else if (action.equals("action_set_locale")) {
                String localeString = intent.getExtras().getString("locale", "en");
                Crashlytics.setString("tts_locale", localeString);
                Log.i("TTS_SERVICE", "Setting language to " + localeString);
                tts.setLanguage(new Locale(localeString));
            } else if (action.equals("action_get_current_sentence")) {
                Intent getSentenceResponse = new Intent("action_ui_set_current_sentence");
                // currentIndex - 1 is the sentence being spoken, by the one-past rule of
                // currentIndex.
                getSentenceResponse.putExtra("sentence_index", currentIndex - 1);
                broadcastToUi(getSentenceResponse);
            } else if (action.equals("action_report_state")) {
                // When idle, the UI gets a stop with currentIndex, which after a pause is the
                // sentence resume will repeat.
                if (!tts.isSpeaking()) {
                    Intent resetList = new Intent("action_ui_stop");
                    resetList.putExtra("sentence_index", currentIndex);
                    broadcastToUi(resetList);
                } else {
                    Intent getSentenceResponse = new Intent("action_ui_set_current_sentence");
                    getSentenceResponse.putExtra("sentence_index", currentIndex - 1);
                    broadcastToUi(getSentenceResponse);
                }
            } else if (action.equals("action_synth")) {
                File noteFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Talk/");
                if (!noteFile.exists()) {
                    noteFile.mkdirs();
                }
                String title = intent.getExtras().getString("file_name");
                String textToExport = intent.getExtras().getString("input_text");
                // The file name comes from the "file_name" extra, so "note" is written as note.wav
                // inside the Talk folder of external storage.
                String filePath = noteFile.toString() + "/" + title + ".wav";

                if (textToExport != null) {
                    // synthParams carries the "synth" id, so completion or failure reaches the
                    // export branches of the progress listener.
                    tts.synthesizeToFile(textToExport, synthParams, filePath);
                    Intent showSnackBar = new Intent("action_ui_start_synth");
                    showSnackBar.putExtra("file_path", filePath);
                    showSnackBar.putExtra("export_text_length", textToExport.length());
                    broadcastToUi(showSnackBar);
                }
            }
        }

        // Asks the system to recreate the service after it is killed, with a null intent.
        return START_STICKY;
    }

    @Override
    public void onInit(int status) {
        Log.i("TTS_SERVICE", "TTS init. Status: " + status);

        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true;
            speechParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speech");
            synthParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "synth");

            if (tts != null && tts.getDefaultEngine() != null) {
                Crashlytics.setString("tts_engine", tts.getDefaultEngine());
            }

            Crashlytics.setString("tts_locale", "not set");
            Crashlytics.setString("app_locale", Locale.getDefault().toString());

            // Starts a play request that arrived while the engine was still initialising.
            if (playPending) {
                startPlayback();
            }
        } else {
            // Initialisation failed: tell the UI to set up an engine, then stop the service
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_ui_setup"));
            stopSelf();
        }
    }

    private void setupUtteranceListener() {
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Every queued sentence uses the id "speech", so this broadcast is sent as each
                // sentence starts.
                if (utteranceId.equals("speech")) {
                    Log.i("TTS_SERVICE", "STARTED SPEAKING");
                    LocalBroadcastManager.getInstance(TtsService.this).sendBroadcast(new Intent("action_ui_loading_finish"));
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if (utteranceId.equals("speech")) {
                    // Each finished sentence announces and counts the next one, which the engine
                    // has already queued.
                    playNextSentence();
                } else if (utteranceId.equals("synth")) {
                    LocalBroadcastManager.getInstance(TtsService.this).sendBroadcast(new Intent("action_ui_end_synth"));
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (utteranceId.equals("speech")) {
                    LocalBroadcastManager.getInstance(TtsService.this).sendBroadcast(new Intent("action_ui_stop"));
                } else if (utteranceId.equals("synth")) {
                    Log.e("TTS_SERVICE", "Error exporting wav");
                    final Intent showSnackBar = new Intent("action_ui_synth_error");
                    showSnackBar.putExtra("export_error", "The file could not be exported. The text might be too long");

                    // The export error is sent one second later, from a Timer thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LocalBroadcastManager.getInstance(TtsService.this).sendBroadcast(showSnackBar);
                        }
                    }, 1000L);
                }
            }
        });
    }

    private void broadcastToUi(Intent intent) {
        // Only some broadcasts go through here; next, stop, resume and the engine notices are
        // always sent.
        if (updateUi) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void playNextSentence() {
        Log.i("TTS_SERVICE", "isSpeaking: " + tts.isSpeaking());
        // Called once by speakQueue and once per finished sentence. With three sentences from 0 it
        // announces 0, 1 and 2 as the index reaches 1, 2 and 3; the third onDone finds index 3
        // equal to the size, resets and stops.
        if (currentIndex < sentences.size() && !paused) {
            showNotification(title, true);
            Intent nextSentence = new Intent("action_ui_next");
            nextSentence.putExtra("sentence_index", currentIndex);
            LocalBroadcastManager.getInstance(this).sendBroadcast(nextSentence);
            currentIndex++;
        } else if (currentIndex == sentences.size()) {
            currentIndex = 0;
            stopPlayback();
        }

        Log.i("TTS_SERVICE", "Current Sentence " + currentIndex);
    }

    private void speakQueue() {
        if (sentences != null && sentences.size() > 0) {
            // An index at or past the end, left over from a finished run, restarts from the first
            // sentence.
            if (currentIndex >= sentences.size()) {
                currentIndex = 0;
            }

            // QUEUE_FLUSH drops anything still queued, and the rest are appended with QUEUE_ADD,
            // so the engine holds the whole remainder at once.
            tts.speak(sentences.get(currentIndex).getText(), TextToSpeech.QUEUE_FLUSH, speechParams);

            for (int i = currentIndex + 1; i < sentences.size(); ++i) {
                String sentenceText = sentences.get(i).getText();
                tts.speak(sentenceText, TextToSpeech.QUEUE_ADD, speechParams);
            }

            // Announces the first queued sentence now, because its onDone only arrives after it is
            // spoken.
            playNextSentence();
        }
    }

    private void handlePlay(Intent intent) {
        paused = false;

        if (!hasFocus) {
            hasFocus = true;
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // The play intent must carry extras: the sentences under "input_text", and optionally
        // "start_index", which otherwise keeps the previous position, and "title", which otherwise
        // is "Talk".
        Bundle extras = intent.getExtras();

        updateUi = extras.getBoolean("update_ui", true);
        sentences = extras.getParcelableArrayList("input_text");
        if (extras.containsKey("start_index")) {
            currentIndex = extras.getInt("start_index");
        }

        title = "Talk";
        if (extras.containsKey("title")) {
            title = extras.getString("title");
        }

        Log.i("TTS_SERVICE", "Play called");
        if (ttsReady) {
            startPlayback();
        } else {
            playPending = true;
        }
    }

    private void startPlayback() {
        showNotification(title, true);
        speakQueue();
    }

    private void stopPlayback() {
        currentIndex = 0;
        // Flushes the engine queue. The notification is removed and focus is given up below.
        tts.stop();
        Intent resetList = new Intent("action_ui_stop");
        resetList.putExtra("has_ended", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resetList);
        Log.i("TTS_SERVICE", "Stop called");

        stopForeground(true);
        // Focus is given back on stop; the next play requests it again.
        hasFocus = false;
        audioManager.abandonAudioFocus(focusListener);

        if (!updateUi) {
            // Without UI updates, stopping drops the list and title, so later pause and
            // notification calls find nothing to show.
            sentences.clear();
            title = null;
        }
    }

    private void pausePlayback() {
        // Steps back over the sentence being spoken so that resume repeats it. Speaking sentence 2
        // means currentIndex 3, which becomes 2. A second pause keeps the position.
        currentIndex = currentIndex > 0 && !paused ? currentIndex - 1 : currentIndex;
        paused = true;
        tts.stop();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_ui_stop"));
        Log.i("TTS_SERVICE", "Pause called");

        // title is null after a stop without UI updates, or before any play.
        if (title != null) {
            showNotification(title, false);
        }

        // Leaves foreground mode but keeps the paused notification on screen.
        stopForeground(false);
    }

    private void resumePlayback() {
        if (!hasFocus) {
            hasFocus = true;
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        paused = false;
        // Requeues from currentIndex, which pause stepped back, so the interrupted sentence starts
        // again from its beginning.
        speakQueue();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_ui_resume"));
        Log.i("TTS_SERVICE", "Resume called");
    }

    private void showNotification(String title, boolean isPlaying) {
        Intent viewNoteIntent = new Intent(this, MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
        PendingIntent openApp = PendingIntent.getActivity(this, 0, viewNoteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String rightAction = "action_resume";
        int actionDrawable = R.drawable.ic_action_play;

        if (isPlaying) {
            rightAction = "action_pause";
            actionDrawable = R.drawable.ic_action_pause;
        }

        // Request codes 2 and 1 keep the play/pause and stop PendingIntents distinct. Play/pause
        // is sent to this service carrying only the action name.
        PendingIntent rightPendingIntent = PendingIntent.getService(this, 2,
                new Intent(this, TtsService.class).setAction(rightAction), PendingIntent.FLAG_CANCEL_CURRENT);

        Intent stopIntent = new Intent(this, TtsService.class);
        stopIntent.setAction("action_stop");
        PendingIntent stopPendingIntent = PendingIntent.getService(getApplicationContext(), 1, stopIntent, 0);

        // The compact view shows action 0, the play/pause action added last, and the cancel button
        // appears only while paused.
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setStyle(new NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(new int[]{0})
                        .setShowCancelButton(!isPlaying)
                        .setCancelButtonIntent(stopPendingIntent)
                )
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(title)
                .setShowWhen(false)
                .setContentIntent(openApp)
                .setDeleteIntent(stopPendingIntent)
                .addAction(actionDrawable, this.getString(isPlaying ? R.string.pause : R.string.play), rightPendingIntent);

        // playNextSentence calls this before incrementing, so the text is the sentence just
        // announced, cut to 50 characters.
        if (sentences != null && currentIndex < sentences.size()) {
            String info = sentences.get(currentIndex).getText();
            builder.setContentText(info.length() > 50 ? info.substring(0, 50) : info);
        }

        Notification noti = builder.build();
        // The fixed id 140 makes each call update the same notification.
        startForeground(140, noti);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);

        if (tts != null) {
            tts.stop();
            // Releases the engine and clears the field, so it is not reused after destruction.
            tts.shutdown();
            tts = null;
            Log.d("TTS_SERVICE", "TTS Destroyed");
        }

        hasFocus = false;
        audioManager.abandonAudioFocus(focusListener);
        Log.d("TTS_SERVICE", "Service destroyed");
        isRunning = false;
        super.onDestroy();
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        public AudioFocusListener() {
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i("TTS_SERVICE", "AUDIOFOCUS_GAIN");
                    hasFocus = true;
                    // Resumes only after a ducking loss that interrupted speech and only when
                    // nothing is speaking now.
                    if (!tts.isSpeaking() && resumeAfterFocus) {
                        resumePlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.i("TTS_SERVICE", "AUDIOFOCUS_LOSS_TRANSIENT");
                    Log.i("TTS_SERVICE", "isSpeaking: " + tts.isSpeaking());
                    // On a ducking loss, playback pauses instead of lowering its volume, and
                    // whether it was speaking decides if a later gain resumes it.
                    resumeAfterFocus = tts.isSpeaking();
                    if (hasFocus) {
                        pausePlayback();
                    }
                    hasFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.i("TTS_SERVICE", "AUDIOFOCUS_LOSS");
                    // Transient and permanent losses pause without arranging an automatic resume.
                    if (hasFocus) {
                        pausePlayback();
                    }
                    hasFocus = false;
                    resumeAfterFocus = false;
                    break;
            }
        }
    }
}
