/*
 * Exports a page to a WAV file under the Talk folder of external storage. It checks that the file
 * is a WAVE file and that the intent offered after export points to the same bytes through the
 * app's content provider. When storage permission is refused, a toast appears and no file is
 * written.
 */
package com.welberia.talk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class ExportTest extends AppTest {

    @Test
    public void theTextIsExportedToAWavFileAndSharedThroughTheProvider() throws Exception {
        newPage("One. Two.");
        device.menu("action_export");
        device.permission(true);
        device.type("File name", "note");
        device.click("OK");
        File wav = new File(Environment.getExternalStorageDirectory(), "Talk/note.wav");
        // In a RIFF WAV header, bytes 8 to 11 spell "WAVE", so reading four bytes from offset 8
        // confirms the format.
        assertEquals("WAVE", new String(Files.readAllBytes(wav.toPath()), 8, 4));

        device.pass(800);
        device.find("Export complete");
        device.click("OK");
        // The outside intent wraps the play intent as an extra, and its data URI is the shared
        // export.
        Intent play = device.outsideIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = play.getData();
        assertEquals("content://com.welberia.talk/exports/note.wav", uri.toString());
        try (InputStream in = device.app.getContentResolver().openInputStream(uri)) {
            // Reading the URI through the content resolver must return the exact bytes written to
            // storage.
            assertArrayEquals(Files.readAllBytes(wav.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void withoutPermissionNothingIsWritten() {
        newPage("One. Two.");
        device.menu("action_export");
        device.permission(false);
        assertEquals(device.app.getString(R.string.no_permission_message), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Talk/Untitled.wav").exists());
    }
}
