package com.welberia.talk.TTS;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.welberia.talk.R;

import java.util.ArrayList;

/**
 * This controller is responsible for pressing the buttons and etc on the {@link TtsService}
 */
public class TtsController {

    private Context context;
    private AudioManager audioManager;

    /**
     * Starts the service right away, so it is already running when the first command intent
     * arrives.
     */
    public TtsController(Context context, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
        startTtsService();
    }

    /**
     * Starts the TtsService.
     */
    public void startTtsService() {
        // With no action set, this intent only starts the service.
        Intent start = new Intent(context, TtsService.class);
        sendIntent(start);
    }

    /**
     * Plays the text passed as arraylist of sentences and
     * with start index parameter will start from that
     * index.
     *
     * @param texts Texts to be read as speech.
     * @param startIndex Index to start from.
     */
    public void play(ArrayList<Sentence> texts, int startIndex) {
        play(texts, startIndex, true);
    }

    /**
     * The first sentence doubles as the title; an empty list gives a null title, and the next
     * overload then sends nothing.
     */
    public void play(ArrayList<Sentence> texts, int startIndex, boolean updateUi) {
        String title = texts.isEmpty() ? null : texts.get(0).getText();
        play(texts, startIndex, title, updateUi);
    }

    /**
     * An empty list does nothing at all: no volume warning, no service intent and no UI broadcast.
     */
    public void play(ArrayList<Sentence> texts, int startIndex, String title, boolean updateUi) {
        if (texts.size() > 0) {
            showVolumeWarning();
            Intent play = new Intent(this.context, TtsService.class);
            play.setAction("action_play");
            // The list is sent as a Serializable extra, so every Sentence in it must be
            // serializable too.
            play.putExtra("input_text", texts);
            play.putExtra("start_index", startIndex);
            play.putExtra("title", title);
            play.putExtra("update_ui", updateUi);
            this.sendIntent(play);
            if (updateUi) {
                // Tells the UI that playback has started
                Intent nav_play = new Intent("action_ui_play");
                LocalBroadcastManager.getInstance(context).sendBroadcast(nav_play);
            }
        }
    }

    /**
     * Asks the service to report the state of the player.
     */
    public void reportState() {
        Intent intent = new Intent(context, TtsService.class);
        intent.setAction("action_report_state");
        sendIntent(intent);
    }

    /**
     * Stops the player.
     */
    public void stop() {
        Intent stop = new Intent(context, TtsService.class);
        stop.setAction("action_stop");
        sendIntent(stop);
    }

    public void pause() {
        Intent pause = new Intent(context, TtsService.class);
        pause.setAction("action_pause");
        sendIntent(pause);
    }

    /**
     * Sets the pitch of speech.
     *
     * @param pitch Pitch value
     */
    public void setPitch(float pitch) {
        Intent servicePitch = new Intent(context, TtsService.class);
        servicePitch.setAction("action_set_pitch");
        servicePitch.putExtra("pitch", pitch);
        sendIntent(servicePitch);
    }

    /**
     * Sets the speed of speech.
     *
     * @param speed Speed value
     */
    public void setSpeed(float speed) {
        Intent serviceSpeed = new Intent(context, TtsService.class);
        serviceSpeed.setAction("action_set_speed");
        serviceSpeed.putExtra("speed", speed);
        // Same effect as sendIntent, which only calls startService.
        context.startService(serviceSpeed);
    }

    /**
     * Sets the speech locale.
     *
     * @param locale The locale to set
     */
    public void setLocale(String locale) {
        Intent serviceLocale = new Intent(context, TtsService.class);
        serviceLocale.setAction("action_set_locale");
        serviceLocale.putExtra("locale", locale);
        sendIntent(serviceLocale);
    }

    /**
     * Shows the error that volume may be turned up while starting the
     * player.
     */
    private void showVolumeWarning() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Warns at 0 or 1 on the music stream; this is only a toast, and playback still starts.
        if (volume <= 1) {
            Toast.makeText(context, R.string.turn_volume_up, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the {@link Intent} to the {@link TtsService}
     * @param intent Intent to send
     */
    private void sendIntent(Intent intent) {
        context.startService(intent);
    }
}
