/*
 * Starts the app under different setup conditions. Missing voice data opens setup, whose install
 * button links to the TTS engine's store page, and returning with the data present clears
 * show_setup. With no app store to handle that link, setup stays open. An engine that fails to
 * start opens setup even when show_setup is false. The shortcut opens an empty page, and the ad
 * banner centres its ad.
 */
package com.welberia.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.welberia.talk.Navigation.MainActivity;
import com.welberia.talk.Navigation.SetupActivity;

import org.junit.Test;

/** First-run setup, the new-page shortcut and the ad banner. */
public class StartTest extends AppTest {

    @Test
    public void setupRunsOnFirstStartOnlyWhileTheVoiceDataIsMissing() {
        device.voiceData = false;
        device.start("MainActivity", new Intent());
        assertTrue(device.top() instanceof SetupActivity);
        assertEquals("Install TTS engine", ((TextView) device.find("btInstallTTS")).getText());
        device.click("btInstallTTS");
        // The install button leaves the app with a market link for the speech engine package.
        assertEquals("market://details?id=com.google.android.tts", device.outsideIntent.getDataString());

        device.voiceData = true;
        device.back();
        assertTrue(device.top() instanceof MainActivity);
        // Back, with voice data now present, returns to the main screen and stores false under
        // show_setup.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(device.app).getBoolean("show_setup", true));
    }

    @Test
    public void withoutAnAppStoreTheInstallButtonKeepsTheSetupScreen() {
        // With activity checking on, an intent that no installed app can handle fails, so the
        // market link cannot be opened.
        shadowOf(device.app).checkActivities(true);
        device.start("MainActivity", new Intent());
        device.click("Install TTS engine");
        assertTrue(device.top() instanceof SetupActivity);
        assertNull(device.outsideIntent);
    }

    @Test
    public void anEngineThatFailsToStartOpensSetup() {
        // The flag is cleared first, so only the engine failure can be what opens setup.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean("show_setup", false).commit();
        device.engine = false;
        device.start("MainActivity", new Intent());
        assertTrue(device.top() instanceof SetupActivity);
    }

    @Test
    public void theShortcutOpensANewPage() {
        device.start("ShortcutActivity", new Intent(Intent.ACTION_CREATE_SHORTCUT));
        device.shortcut();
        assertTrue(device.top() instanceof MainActivity);
        assertEquals("", editorText());
    }

    @Test
    public void theAdBannerLaysOutItsAdCentred() {
        device.start("MainActivity", new Intent());
        TextView ad = (TextView) device.find("Ad");
        android.view.View banner = (android.view.View) ad.getParent();
        assertTrue(ad.getWidth() > 0 && banner.getHeight() == ad.getHeight());
        // Centred means the ad's left edge is half of the width it leaves free in the banner.
        assertEquals((banner.getWidth() - ad.getWidth()) / 2, ad.getLeft());
    }
}
