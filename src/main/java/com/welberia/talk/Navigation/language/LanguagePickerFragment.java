/*
 * Dialog list that offers a caller-supplied set of locale codes plus one extra "more languages"
 * row. newInstance stores the codes in the arguments, and populateList turns them into labels and
 * appends the extra row. A click reports either onResult with the chosen code or onComplete for
 * the extra row through the NoteCallback, then closes the dialog.
 */
package com.welberia.talk.Navigation.language;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welberia.talk.R;
import com.welberia.talk.listener.NoteCallback;
import com.welberia.talk.dialog.ListDialogFragment;

import java.util.ArrayList;
import java.util.Locale;

public class LanguagePickerFragment extends ListDialogFragment implements AdapterView.OnItemClickListener {

    private ArrayList<String> localeCodes;
    private NoteCallback listener;

    /**
     * The empty public constructor lets the system recreate the fragment, and the codes survive in
     * the arguments Bundle set by newInstance.
     */
    public LanguagePickerFragment() {
    }

    public static LanguagePickerFragment newInstance(ArrayList<String> localeCodes) {
        LanguagePickerFragment frag = new LanguagePickerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("locales", localeCodes);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void populateList() {
        ArrayList<String> languages = new ArrayList<>();
        localeCodes = getArguments().getStringArrayList("locales");

        for (int i = 0; i < localeCodes.size(); i++) {
            languages.add(new Locale(localeCodes.get(i)).getDisplayName() + " (" + new Locale(localeCodes.get(i)).getLanguage() + ")");
        }

        // Last entry opens the "more languages" option
        languages.add(getString(R.string.morelang));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.single_choice_item,
                android.R.id.text1,
                languages);

        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        setTitle(getString(R.string.lang));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the list size is the appended row; with an empty list that row is
        // position 0 and calls onComplete. There is no null check here, so setListener must be
        // called first.
        if (position==localeCodes.size()){
            listener.onComplete();
        }
        else {
            listener.onResult(localeCodes.get(position));
        }

        dismiss();
    }

    public void setListener(NoteCallback listener) {
        this.listener = listener;
    }
}
