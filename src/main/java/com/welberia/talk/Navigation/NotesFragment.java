/*
 * Lists the stored notes and lets a note be deleted, with an undo on a Snackbar. When the view is
 * built, setupAdapter loads every note from NotesDatabase into the notes list and gives that list
 * and the host's click listener to a NotesAdapter set on a. Deletion and undo each change the
 * list, the database and a's adapter at the same position, then call updateEmptyView. onAttach
 * runs before onCreateView in the fragment lifecycle, so clickListener is already set when the
 * adapter is built.
 */
package com.welberia.talk.Navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welberia.talk.adapter.NotesAdapter;
import com.welberia.talk.database.NotesDatabase;
import com.welberia.talk.model.TalkNote;

import java.util.List;

public class NotesFragment extends com.a.a.a_2 implements com.a.a.a_2.a_3 {

    /**
     * Holds the host activity, cast in onAttach and cleared in onDetach; it is passed to
     * NotesAdapter when the adapter is created.
     */
    private NoteClickListener clickListener;
    private NotesDatabase dataSource;
    /**
     * Passed to NotesAdapter in setupAdapter; a_ and the undo listener change it by index and then
     * notify a's adapter of that same index.
     */
    private List<TalkNote> notes;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        a(this);
        setupAdapter();
        return rootView;
    }

    // Deletes the note at the given position and offers to undo it
    @Override
    public void a_(int position) {
        // The removed note is kept so the undo listener can reinsert the same object. For example,
        // removing index 2 of five notes shifts the last two down, and undo puts the note back at
        // index 2.
        TalkNote note = notes.remove(position);
        this.a.getAdapter().notifyItemRemoved(position);
        dataSource.open();
        dataSource.deleteNote(note);
        dataSource.close();
        // Shows the empty view if this was the last note.
        updateEmptyView();
        Snackbar.make(getView(), "Note deleted", Snackbar.LENGTH_LONG)
                .setAction("Undo", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataSource.open();
                        dataSource.insertNote(note);
                        dataSource.close();
                        // The note goes back into the database first, then into the list at its
                        // old index, so the list and the adapter agree.
                        notes.add(position, note);
                        a.getAdapter().notifyItemInserted(position);
                        updateEmptyView();
                    }
                }).show();
    }

    public void setupAdapter() {

        // A new NotesDatabase is created on each call, and a_ and undo then use this one.
        dataSource = new NotesDatabase(getActivity());
        // Every database use here, in a_ and in undo, is bracketed by open() before and close() after.
        dataSource.open();
        notes = dataSource.getAllNotes();
        dataSource.close();

        NotesAdapter listAdapter = new NotesAdapter(getActivity(), notes, clickListener);
        a.setAdapter(listAdapter);
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Runs after every change to notes: an empty list shows b and hides a, and a non-empty
        // list does the reverse.
        if(notes.isEmpty()) {
            this.b.setVisibility(View.VISIBLE);
            this.a.setVisibility(View.GONE);
        } else {
            this.b.setVisibility(View.GONE);
            this.a.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must implement NoteClickListener; if it does not, the failed cast is
            // rethrown with this message.
            clickListener = (NoteClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity.
        clickListener = null;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NoteClickListener {
        public void onNoteSelected(TalkNote note);
    }
}
