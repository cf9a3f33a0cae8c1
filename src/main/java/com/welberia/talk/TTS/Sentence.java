/*
 * Holds one sentence's text with its start offset and exclusive end offset in the source text. It
 * is Parcelable so that lists of sentences can travel in Intent extras, as TtsService reads them
 * with getParcelableArrayList.
 */
package com.welberia.talk.TTS;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a sentence with its start index, end index (exclusive) and text.
 */

public class Sentence implements Parcelable {
    private int index;
    private int endIndex;
    private String text;

    public Sentence(int index, int endIndex, String text){
        this.index = index;
        // Callers pass the inclusive last index, and adding 1 makes it exclusive; passing 0 and 2
        // stores end 3, which findSentenceIndex checks with <.
        this.endIndex = endIndex+1;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getText() {
        return text;
    }

    public static final Creator<Sentence> CREATOR = new Creator<Sentence>() {
        @Override
        public Sentence createFromParcel(Parcel in) {
            return new Sentence(in);
        }

        @Override
        public Sentence[] newArray(int size) {
            return new Sentence[size];
        }
    };

    /**
     * Fields are read in the order writeToParcel writes them. endIndex is taken as stored, without
     * the +1, so a parcel round trip keeps it unchanged.
     */
    protected Sentence(Parcel in) {
        index = in.readInt();
        endIndex = in.readInt();
        text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(index);
        parcel.writeInt(endIndex);
        parcel.writeString(text);
    }
}
