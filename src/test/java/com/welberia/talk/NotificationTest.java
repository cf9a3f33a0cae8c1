/*
 * Reads shared text through the background service and watches the last foreground notification.
 * Its first action shows pause while reading and play while paused, and pressing it toggles
 * speech. Resuming repeats the sentence that was interrupted. Tapping the notification body brings
 * up the main screen. A transient loss of audio focus that allows ducking still pauses reading,
 * and regaining focus resumes it.
 */
package com.welberia.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.welberia.talk.Navigation.MainActivity;

import org.junit.Test;

public class NotificationTest extends AppTest {

    /**
     * The icon of the first action on the last foreground notification, the pause/play button.
     */
    private int buttonIcon() {
        Notification notification = shadowOf(device.service()).getLastForegroundNotification();
        return notification.actions[0].getIcon().getResId();
    }

    @Test
    public void theButtonPausesAndResumesAndTheNotificationOpensTheApp() throws Exception {
        device.start("BackgroundSpeakActivity", new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "One sentence here. Another one after it."));
        assertEquals(R.drawable.ic_action_pause, buttonIcon());

        device.notification("Pause");
        assertFalse(speaking());
        assertEquals(R.drawable.ic_action_play, buttonIcon());

        device.notification("Play");
        assertTrue(speaking());
        // Second to last, because resuming speaks the first sentence again and then the one after
        // it.
        assertEquals("One sentence here.", device.spoken().get(device.spoken().size() - 2));

        // An empty label means the notification body rather than one of its actions.
        device.notification("");
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void readingPausesWhileAnotherAppDucksAndResumesAfter() {
        device.start("BackgroundSpeakActivity", new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "One sentence here. Another one after it."));
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) device.app
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // Focus is driven directly through the listener the app registered with the audio manager.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertFalse(speaking());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(speaking());
    }
}
