/*
 * Shows a list of TalkNote items in a RecyclerView, one row per note with its title, summary and a
 * day/month date. The framework calls onCreateViewHolder and onBindViewHolder, which hand off to
 * createNoteViewHolder and bindNote. Each holder passes a row tap to an OnItemClickListener, and
 * the adapter turns the tapped position into a note for the NoteClickListener given at
 * construction. The notes list is held by reference, so clicks and binds index the same list.
 */
package com.welberia.talk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welberia.talk.R;
import com.welberia.talk.model.TalkNote;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Hands off to createNoteViewHolder, which ignores the view type i, so every row uses the
        // same layout.
        return createNoteViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createNoteViewHolder is the only place this adapter creates
        // holders.
        bindNote((NoteViewHolder) viewHolder, i);
    }

    private List<TalkNote> notes;
    private LayoutInflater inflater;
    private Context context;
    private com.welberia.talk.Navigation.NotesFragment.NoteClickListener listener;

    public NotesAdapter(Context context, List<TalkNote> notes,
                        com.welberia.talk.Navigation.NotesFragment.NoteClickListener listener) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notes = notes;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Inflates without attaching to the parent (false), because RecyclerView adds the row itself.
     * The click callback looks the note up by position at click time, so it reads the list as it
     * is then, not as it was when the holder was made.
     */
    public NoteViewHolder createNoteViewHolder(ViewGroup viewGroup, int i) {
        // Inflate the layout
        View itemView = inflater.inflate(R.layout.nav_list_row,
                viewGroup, false);

        // Create a ViewHolder which can be referenced from the View
        // in the layout
        return new NoteViewHolder(itemView, context, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TalkNote openNote = notes.get(position);
                listener.onNoteSelected(openNote);
            }
        });
    }

    public void bindNote(NoteViewHolder viewHolder, int i) {
        // Get our data object from the list, which matches the
        // position.
        TalkNote note = notes.get(i);

        // Get reference to each view in the layout and set
        // attributes
        viewHolder.titleView.setText(note.getTitle());
        viewHolder.summaryView.setText(note.getSummary());
        Calendar calendar = note.getDate();
        // Day and month only, zero padded: a note dated 5 March shows as "05/03".
        DateFormat format = new SimpleDateFormat("dd/MM");
        viewHolder.dateView.setText(format.format(calendar.getTime()));
    }

    // The list position is used as the item id
    @Override
    public long getItemId(int index) {
        return index;
    }

    // Return the entire number of items in data set
    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Finds the note views and sets the on click listener.
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Looked up once in the constructor, so binding a row does not search its view tree again.
         */
        TextView titleView, dateView, summaryView;
        Context context;
        OnItemClickListener listener;

        public NoteViewHolder(View itemView, Context c, OnItemClickListener l) {
            super(itemView);
            context = c;
            listener = l;
            titleView = (TextView) itemView.findViewById(
                    R.id.tv_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            summaryView = (TextView) itemView.findViewById(R.id.tv_summary);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the adapter, which the adapter's
            // callback uses as the index into notes.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Links holder and adapter, so the static holder class never needs the adapter's notes list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }



}
