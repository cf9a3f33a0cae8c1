/*
 * Dialog with three seek bars, for media-stream volume and for speech pitch and rate. Volume is
 * read from and written to AudioManager's STREAM_MUSIC directly. Pitch and rate are stored as
 * floats under the "audioPrefs" keys that TtsService reads in onCreate. OK applies the volume,
 * saves both floats, passes them to the listener and closes the dialog; Cancel only closes it.
 */
package com.welberia.talk.Navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.welberia.talk.R;
import com.welberia.talk.dialog.BaseDialogFragment;

public class TtsSettingsFragment extends BaseDialogFragment {
    private OnSettingsChangeListener listener;

    private SeekBar pitchBar;
    private SeekBar speedBar;
    private SeekBar volumeBar;
    private AudioManager audioManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflateContent(R.layout.fragment_tts_settings, inflater, container);
        volumeBar = (SeekBar) v.findViewById(R.id.sbVolume);
        pitchBar = (SeekBar) v.findViewById(R.id.sbPitch);
        speedBar = (SeekBar) v.findViewById(R.id.sbSpeed);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar spans the stream's own range from 0 to its maximum, so progress is a volume step
        // directly.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        pitchBar.setMax(20); // Bar max value
        speedBar.setMax(20);

        SharedPreferences settings = getActivity().getSharedPreferences("audioPrefs", Context.MODE_PRIVATE);
        // A stored float maps to progress as value*10 - 1, truncated. The default 1.0 gives 10 and
        // so progress 9, and onOkClicked turns 9 back into 0.9 + 0.1 = 1.0.
        int pitch = (int) (settings.getFloat("audioPrefsPitch", 1.0f) * 10);
        int speed = (int) (settings.getFloat("audioPrefsSpeed", 1.0f) * 10);

        pitchBar.setProgress(pitch - 1);
        speedBar.setProgress(speed - 1);

        return v;
    }

    public void setListener(OnSettingsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOkClicked() {
        float pitch = (float) pitchBar.getProgress() / 10;
        float speed = (float) speedBar.getProgress() / 10;
        // Flag 0 changes the volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBar.getProgress(), 0);

        SharedPreferences settings = getActivity().getSharedPreferences("audioPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("audioPrefsPitch", pitch + 0.1f);
        editor.putFloat("audioPrefsSpeed", speed + 0.1f);
        // commit writes synchronously, before the listener is told.
        editor.commit();

        // Progress 0 to 20 gives values 0.1 to 2.1. The listener is used unguarded, so setListener
        // must be called first.
        listener.onSettingsChanged(pitch + 0.1f, speed + 0.1f);
        getDialog().dismiss();
    }


    @Override
    public void onCancelClicked() {
        getDialog().dismiss();
    }

    public interface OnSettingsChangeListener {
        void onSettingsChanged(float pitch, float speed);
    }
}
