/*
 * Stores TalkNote rows in a SQLite table named notes and turns rows back into notes. open must be
 * called before any insert, update, delete or read, because those use the db field it sets; close
 * releases it through the helper. Every read goes through cursorToNote, which depends on the order
 * of columns. A note's priority is stored in the cursor_position column, and dates are stored as
 * "yyyy-MM-dd HH:mm" strings that Utils.parseDate turns back into a Calendar.
 */
package com.welberia.talk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welberia.talk.dialog.Utils;
import com.welberia.talk.model.TalkNote;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NotesDatabase {

    private SQLiteDatabase db;
    private DatabaseHelper helper;
    /**
     * Order matters: cursorToNote reads these columns by index 0 to 4.
     */
    private String[] columns = {"_id", "note",
            "content", "date", "cursor_position"};

    public NotesDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Opens the database in writable mode.
     */
    public void open() {
        // Sets db for every other method; calling them before open leaves db null.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Inserts a note into the database.
     * @param note Note to be inserted in database
     * @return The inserted note with the proper id
     */
    public TalkNote insertNote(TalkNote note) {
        ContentValues values = new ContentValues();
        // This overload writes the note's own id into _id, while the string overload lets SQLite
        // assign it.
        values.put("_id", note.getNoteId());
        values.put("note", note.getTitle());
        values.put("content", note.getText());
        // Minute precision, so seconds are dropped: a note saved at 14:05:59 reads back as 14:05.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        values.put("date", format.format(note.getDate().getTime()));
        values.put("cursor_position", note.getPriority());
        long insertId = db.insert("notes", null, values);
        // Reads the row back by the id that insert returned, so the returned note carries that id
        // and the values as the database stored them.
        Cursor cursor = db.query("notes", columns,
                "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        TalkNote newNote = cursorToNote(cursor);
        cursor.close();
        return newNote;
    }

    /**
     * Inserts a note into the database.
     * @param title Title of note
     * @param content Content of note
     * @param date Date formatted yyyy-MM-dd HH:mm
     * @param cursorPosition cursor position for reading
     * @return The inserted note with the proper id
     */
    public TalkNote insertNote(String title, String content, String date, int cursorPosition) {
        // No _id is put, so SQLite assigns the row id that the read-back below uses.
        ContentValues values = new ContentValues();
        values.put("note", title);
        values.put("content", content);
        values.put("date", date);
        values.put("cursor_position", cursorPosition);
        long insertId = db.insert("notes", null, values);
        Cursor cursor = db.query("notes", columns,
                "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        TalkNote newNote = cursorToNote(cursor);
        cursor.close();
        return newNote;
    }

    /**
     * Updates the supplied note.
     * @param note Note to be updated
     */
    public void updateNote(TalkNote note) {
        // Matches by id only; every other column is overwritten from the note.
        String strFilter = "_id=?";
        String[] args = new String[] { String.valueOf(note.getNoteId()) };
        ContentValues values = new ContentValues();
        values.put("note", note.getTitle());
        values.put("content", note.getText());
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        values.put("date", format.format(note.getDate().getTime()));
        values.put("cursor_position", note.getPriority());
        db.update("notes", values, strFilter, args);
    }

    public void deleteNote(TalkNote note) {
        long id = note.getNoteId();
        System.out.println("Note deleted with id: " + id);
        // Deletes by id only; the note's other fields play no part.
        db.delete("notes", "_id = " + id, null);
    }

    public List<TalkNote> getAllNotes() {
        List<TalkNote> notes = new ArrayList<>();
        Cursor cursor = db.query("notes", columns, null, null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            // Inserting each note at the front reverses the query order: rows read as A, B, C come
            // back as C, B, A.
            notes.add(0, cursorToNote(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return notes;
    }

    /**
     * Expects the cursor on a row whose columns follow the order of columns. The date string is
     * parsed back into a Calendar, and the int from cursor_position becomes the note's priority.
     */
    private TalkNote cursorToNote(Cursor cursor) {
        String title = cursor.getString(1);
        String content = cursor.getString(2);
        String date = cursor.getString(3);
        int cursorPosition = cursor.getInt(4);
        TalkNote note = new TalkNote(title, content, Utils.parseDate(date), cursorPosition);
        note.setNoteId(cursor.getLong(0));
        return note;
    }

}
