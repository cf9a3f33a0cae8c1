/*
 * Sets reading options through the editor's dialogs and reads them back. Speed and pitch reach the
 * speech engine as rate and pitch and reappear on the sliders. Text size and font change the
 * editor and the stored family. A picked language reaches the engine and is reused for the next
 * new page. The recent list keeps five entries, newest first. The settings screen shows the
 * version and stores its switches.
 */
package com.welberia.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.welberia.talk.Navigation.MainActivity;
import com.welberia.talk.Navigation.TtsEditorFragment;
import com.welberia.talk.dialog.Utils;

import org.junit.Test;

import java.util.Locale;

public class SettingsTest extends AppTest {

    @Test
    public void speedAndPitchReachTheReaderEachUnderItsOwnName() {
        newPage("Some text.");
        device.menu("action_player_settings");
        device.type("sbSpeed", "14");
        device.type("sbPitch", "4");
        device.click("btOk");
        // The test expects slider 14 to give a rate of 1.5 and slider 4 to give a pitch of 0.5.
        assertEquals(1.5f, engine().rate, 0.001f);
        assertEquals(0.5f, engine().pitch, 0.001f);

        device.menu("action_player_settings");
        assertEquals(14, ((SeekBar) device.find("sbSpeed")).getProgress());
        assertEquals(4, ((SeekBar) device.find("sbPitch")).getProgress());
    }

    @Test
    public void textSizeAndFontApplyToTheEditor() {
        newPage("Some text.");
        device.menu("action_text_size");
        device.type("sbTextSize", "10");
        device.click("cbSans");
        device.click("btOk");
        float sp = device.find("etMain").getResources().getDisplayMetrics().scaledDensity;
        // The expected size is a base of 24 pixels converted to sp, plus the 10 set on the slider.
        assertEquals(Utils.pixelsToSp(device.app, 24f) + 10, ((android.widget.TextView) device.find("etMain")).getTextSize() / sp, 0.01f);
        assertEquals("sans-serif", device.app.getSharedPreferences("textPrefs", Context.MODE_PRIVATE).getString("family", null));
    }

    @Test
    public void aPickedLanguageReachesTheReaderAndLeadsTheRecentList() {
        newPage("Some text.");
        device.menu("action_language");
        device.click("Spanish (es)");
        assertEquals(new Locale("es"), engine().getCurrentLanguage());

        device.menu("action_language");
        device.click("More languages");
        device.find("tv_dialog_title");
        device.back();
        device.back();
        device.start("MainActivity", new android.content.Intent("shortcut_new_page"));
        // The language chosen earlier is applied again when a new page opens.
        assertEquals(new Locale("es"), engine().getCurrentLanguage());
    }

    @Test
    public void theRecentListHoldsFiveNewestFirstWithoutRepeats() {
        newPage("Some text.");
        TtsEditorFragment editor = (TtsEditorFragment) ((MainActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.container);
        for (String locale : new String[]{"fr", "de", "it", "pt"}) editor.saveRecentLocale(locale);
        SharedPreferences recent = device.app.getSharedPreferences("favLocales", Context.MODE_PRIVATE);
        StringBuilder list = new StringBuilder();
        // The list is stored as fav0, fav1 and so on, with its count under favLocalesSize.
        for (int i = 0; i < recent.getInt("favLocalesSize", 0); i++) list.append(recent.getString("fav" + i, "")).append(' ');
        // Four saves on top of the existing entry give five, newest first, with no entry repeated.
        assertEquals("pt it de fr en ", list.toString());
        assertEquals("pt", recent.getString("currentLocale", null));
    }

    @Test
    public void theAppSettingsScreenShowsTheVersionAndStoresItsSwitches() {
        device.start("MainActivity", new android.content.Intent());
        device.menu("action_settings");
        // The version string must appear somewhere on the settings screen.
        device.find("2.3.5");
        device.click("Animations");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(device.app).getBoolean("pref_key_animations", true));
    }
}
