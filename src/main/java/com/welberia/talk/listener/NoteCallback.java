package com.welberia.talk.listener;

/**
 * What the language pickers report: a chosen locale code, or that the full list was asked for.
 */
public interface NoteCallback {
    void onResult(String locale);

    void onComplete();
}
