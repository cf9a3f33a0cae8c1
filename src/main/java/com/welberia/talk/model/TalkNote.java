package com.welberia.talk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A saved note: a short title, its text, the date it was last edited and its priority, which
 * holds the sentence the reader stopped at. A note that is not in the database has the id -1.
 */
public class TalkNote implements Parcelable {
    private long noteId = -1;
    private String title;
    private String text;
    private Calendar date;
    private int priority;

    public TalkNote(String title, String text, Calendar date, int priority) {
        this.title = title;
        this.text = text;
        this.date = date;
        this.priority = priority;
    }

    public static TalkNote createEmpty() {
        return new TalkNote("", "", Calendar.getInstance(), 0);
    }

    /**
     * The title made from a note's text: its first line, cut to 30 characters.
     */
    public static String shorten(String text) {
        String line = text.trim().split("\n", 2)[0].trim();
        return line.length() > 30 ? line.substring(0, 30) + "..." : line;
    }

    /**
     * The text on one line, cut to 80 characters, for the notes list.
     */
    public String getSummary() {
        String summary = text.trim().replaceAll("\\s+", " ");
        return summary.length() > 80 ? summary.substring(0, 80) + "..." : summary;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(noteId);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeLong(date.getTimeInMillis());
        dest.writeInt(priority);
    }

    public static final Creator<TalkNote> CREATOR = new Creator<TalkNote>() {
        @Override
        public TalkNote createFromParcel(Parcel in) {
            long id = in.readLong();
            String title = in.readString();
            String text = in.readString();
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(in.readLong());
            TalkNote note = new TalkNote(title, text, date, in.readInt());
            note.setNoteId(id);
            return note;
        }

        @Override
        public TalkNote[] newArray(int size) {
            return new TalkNote[size];
        }
    };
}
