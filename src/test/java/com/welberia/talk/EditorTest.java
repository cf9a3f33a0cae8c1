/*
 * Drives the editor through its play button. A two-sentence page is read as two utterances, and
 * the button's description follows the playback state. After one simulated second, pausing leaves
 * the seek bar on the second sentence, and the next press resumes from it. A page of only spaces
 * speaks nothing and leaves the button on Play.
 */
package com.welberia.talk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import org.junit.Test;

public class EditorTest extends AppTest {

    @Test
    public void playReadsEachSentenceAndPauseResumesAtTheSentence() throws Exception {
        newPage("Hello there. How are you?");
        device.click("btPlay");
        assertEquals(asList("Hello there.", "How are you?"), device.spoken());
        assertEquals("Pause", device.find("btPlay").getContentDescription());

        device.pass(1000);
        // Progress 1 is the second sentence, the one that resuming is then expected to speak last.
        assertEquals(1, ((SeekBar) device.find("seekBar")).getProgress());
        device.click("btPlay");
        assertFalse(speaking());
        assertEquals("Play", device.find("btPlay").getContentDescription());

        device.click("btPlay");
        assertEquals("How are you?", device.spoken().get(device.spoken().size() - 1));
        assertTrue(speaking());
        device.pass(1000);
        assertFalse(speaking());
        assertEquals("Play", device.find("btPlay").getContentDescription());
    }

    @Test
    public void anEmptyPageIsNotRead() {
        newPage("   ");
        device.click("btPlay");
        assertTrue(device.spoken().isEmpty());
        assertEquals("Play", device.find("btPlay").getContentDescription());
    }
}
