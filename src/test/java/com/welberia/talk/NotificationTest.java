package com.welberia.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.welberia.talk.Navigation.MainActivity;

import org.junit.Test;

public class NotificationTest extends AppTest {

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

        device.notification("Pause");
        assertTrue(speaking());
        assertEquals("One sentence here.", device.spoken().get(device.spoken().size() - 2));

        device.notification("");
        assertTrue(device.top() instanceof MainActivity);
    }
}
