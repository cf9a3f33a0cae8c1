/*
 * Checks that notes move between the list, the editor and the database. A typed page is saved when
 * the editor closes. A swipe deletes the row at once, and undo restores it. Editing updates the
 * same row, and blank pages are never stored. Moving only the seek bar keeps the original date.
 * Afternoon hours, dates, ids and positions survive round trips, and the newest note comes first.
 */
package com.welberia.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welberia.talk.database.NotesDatabase;
import com.welberia.talk.dialog.Utils;
import com.welberia.talk.model.TalkNote;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

public class NotesTest extends AppTest {

    /**
     * Opens a separate database connection each time, so every call reads what is stored at that
     * moment.
     */
    private List<TalkNote> stored() {
        NotesDatabase database = new NotesDatabase(device.app);
        database.open();
        List<TalkNote> notes = database.getAllNotes();
        database.close();
        return notes;
    }

    @Test
    public void aTypedNoteIsListedOpenedDeletedBySwipeAndBroughtBack() {
        newPage("First note. It is saved as the editor closes.");
        device.back();
        device.click("First note. It is saved as the editor closes.");
        assertEquals("First note. It is saved as the editor closes.", editorText());
        device.back();

        device.swipe(0);
        // The row is gone as soon as the swipe happens, before undo is offered.
        assertTrue(stored().isEmpty());
        device.find("No notes yet");
        device.click("Undo");
        assertEquals("First note. It is saved as the editor closes.", stored().get(0).getText());
        // The title is the first line cut to 30 characters: "First note. It is saved as the" is
        // exactly 30, then "..." is added.
        assertEquals("First note. It is saved as the...", ((android.widget.TextView) device.find("tv_title")).getText());
    }

    @Test
    public void anEditedNoteIsUpdatedNotAddedAndBlankPagesAreNotSaved() {
        newPage("Old text.");
        device.back();
        device.click("Old text.");
        device.type("etMain", "New text.");
        device.back();
        device.start("MainActivity", new android.content.Intent("shortcut_new_page"));
        device.type("etMain", "  ");
        device.back();
        // Only one row remains: the edited note kept its id, and the page of two spaces was
        // dropped.
        assertEquals(1, stored().size());
        assertEquals("New text.", stored().get(0).getText());
    }

    @Test
    public void movingOnlyTheBarKeepsTheNoteDate() {
        NotesDatabase database = new NotesDatabase(device.app);
        database.open();
        database.insertNote("One. Two.", "One. Two.", "2020-01-02 10:00", 0);
        database.close();
        device.start("MainActivity", new android.content.Intent());
        device.click("One. Two.");
        device.type("seekBar", "1");
        device.back();
        // The priority column holds the seek bar position, 1 here, while the year stays 2020
        // because no text changed.
        assertEquals(1, stored().get(0).getPriority());
        assertEquals(2020, stored().get(0).getDate().get(Calendar.YEAR));
    }

    @Test
    public void afternoonTimesAreStoredAndReadBack() {
        NotesDatabase database = new NotesDatabase(device.app);
        database.open();
        TalkNote note = database.insertNote("x", "x", "2024-03-02 10:00", 0);
        // Hour 15 is set after insert, so both updateNote and a re-insert of the deleted note must
        // keep a 24-hour time.
        note.getDate().set(Calendar.HOUR_OF_DAY, 15);
        database.updateNote(note);
        assertEquals(15, database.getAllNotes().get(0).getDate().get(Calendar.HOUR_OF_DAY));
        database.deleteNote(note);
        note.getDate().set(Calendar.HOUR_OF_DAY, 18);
        database.insertNote(note);
        assertEquals(18, database.getAllNotes().get(0).getDate().get(Calendar.HOUR_OF_DAY));
        database.close();
    }

    @Test
    public void theDatabaseListsNewestFirstAndKeepsDatesAndPositions() {
        NotesDatabase database = new NotesDatabase(device.app);
        database.open();
        database.insertNote("One", "one", "2024-03-01 10:15", 0);
        TalkNote second = database.insertNote("Two", "two", "2024-03-02 11:30", 4);
        database.deleteNote(second);
        TalkNote restored = database.insertNote(second);
        List<TalkNote> notes = database.getAllNotes();
        database.close();

        // Re-inserting a deleted note reuses its id instead of taking a new one.
        assertEquals(second.getNoteId(), restored.getNoteId());
        assertEquals("Two", notes.get(0).getTitle());
        assertEquals(4, notes.get(0).getPriority());
        assertEquals(Utils.parseDate("2024-03-02 11:30"), notes.get(0).getDate());
        assertEquals(2, notes.get(0).getDate().get(Calendar.DAY_OF_MONTH));
    }
}
