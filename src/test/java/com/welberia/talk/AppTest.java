package com.welberia.talk;

import android.content.Intent;
import android.widget.EditText;

import com.welberia.talk.host.Device;
import com.welberia.talk.host.SpeakingEngine;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Runs the app on the host's device, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Device device = new Device();

    /** Opens a new page in the editor and types the text. */
    protected void newPage(String text) {
        device.start("MainActivity", new Intent("shortcut_new_page"));
        device.type("etMain", text);
    }

    protected String editorText() {
        return ((EditText) device.find("etMain")).getText().toString();
    }

    protected boolean speaking() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance().isSpeaking();
    }

    protected SpeakingEngine engine() {
        return Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
