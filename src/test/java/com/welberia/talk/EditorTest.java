package com.welberia.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import com.welberia.talk.Navigation.MainActivity;
import com.welberia.talk.TTS.TtsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void typedTextIsReadAloud() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent("shortcut_new_page")).setup();
        MainActivity activity = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = activity.findViewById(R.id.etMain);
        text.setText("Hello there. How are you?");
        activity.findViewById(R.id.btPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedService();
        while (play != null && !"action_play".equals(play.getAction())) play = shadowOf(activity).getNextStartedService();
        TtsService service = Robolectric.buildService(TtsService.class, play).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
