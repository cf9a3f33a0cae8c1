/*
 * Covers text and links read by the background activity, and web pages and PDFs loaded into the
 * editor from the menu, all from a local server over the web resources folder. Shared and selected
 * text is spoken in order, with no activity left open. A shared link is fetched and its sentences
 * spoken. A web page arrives as its title, a blank line, then its body, without link items. A
 * missing page puts the error text into the editor, and a PDF's text is loaded as is.
 */
package com.welberia.talk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.welberia.talk.Navigation.MainActivity;
import com.welberia.talk.host.Launcher;

import org.junit.Test;

import java.nio.file.Paths;

/** Reading shared text and links in the background, and web pages and PDFs into the editor. */
public class ReadingTest extends AppTest {
    /**
     * One server per test instance; the returned string is the base URL that pages are appended
     * to.
     */
    private final String server = serve();

    private static String serve() {
        try {
            return Launcher.Session.serve(Paths.get("src/test/resources/web"));
        } catch (java.io.IOException e) {
            // Rethrown unchecked so that the field initializer can call this method.
            throw new IllegalStateException(e);
        }
    }

    private void readUrl(String url) throws Exception {
        device.start("MainActivity", new Intent());
        device.menu("action_read_url");
        device.type("https://", url);
        device.click("OK");
        // Waits up to 100 steps of 100 ms of simulated time for the editor to appear on the back
        // stack.
        for (int i = 0; i < 100 && ((MainActivity) device.top()).getSupportFragmentManager().getBackStackEntryCount() == 0; i++) device.pass(100);
    }

    @Test
    public void sharedAndSelectedTextAreReadInTheBackground() {
        device.start("BackgroundSpeakActivity", new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Shared words. Read them."));
        device.start("BackgroundSpeakActivity", new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "Selected words."));
        assertEquals(asList("Shared words.", "Read them.", "Selected words."), device.spoken());
        // No activity stays on screen after background reading.
        assertEquals(null, device.top());
    }

    @Test
    public void aSharedLinkIsFetchedAndItsPageRead() throws Exception {
        device.start("BackgroundSpeakActivity", new Intent(Intent.ACTION_VIEW, Uri.parse(server + "/page.html")));
        for (int i = 0; i < 100 && device.spoken().isEmpty(); i++) device.pass(100);
        // The spoken order is heading, body sentences, then the plain item.
        assertEquals(asList("Reading aloud", "This page is served from this machine.", "It has two sentences.", "A plain item"),
                device.spoken());
    }

    @Test
    public void aWebPageComesIntoTheEditorWithoutItsLinkItems() throws Exception {
        readUrl(server + "/page.html");
        assertEquals("A local page\n\nReading aloud\nThis page is served from this machine. It has two sentences.\n\nA plain item",
                editorText());
    }

    @Test
    public void aMissingPageGivesTheErrorText() throws Exception {
        readUrl(server + "/missing.html");
        // Only the start is compared, since the message embeds the requested URL.
        assertTrue(editorText().startsWith("There is no network connection or the file (" + server + "/missing.html)"));
    }

    @Test
    public void aPdfComesIntoTheEditor() throws Exception {
        readUrl(server + "/note.pdf");
        assertEquals("A small PDF. It is read into the editor.", editorText());
    }
}
