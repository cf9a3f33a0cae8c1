/*
 * Dialog list of the locales reported by the app's AssetManager. Tapping a row passes that row's
 * locale string to a NoteCallback through onResult and then closes the dialog. populateList fills
 * the visible labels and localeCodes side by side, so a row position is also an index into
 * localeCodes.
 */
package com.welberia.talk.Navigation.language;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welberia.talk.R;
import com.welberia.talk.listener.NoteCallback;
import com.welberia.talk.dialog.ListDialogFragment;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageListFragment extends ListDialogFragment implements AdapterView.OnItemClickListener {

    private ArrayList<String> localeCodes;
    private NoteCallback listener;

    @Override
    public void populateList() {
        ArrayList<String> languages = new ArrayList<>();
        localeCodes = new ArrayList<>();

        // Each locale string is shown as its display name followed by its language code in
        // parentheses, and is kept unchanged in localeCodes.
        String[] locales = getActivity().getAssets().getLocales();

        // The first entry is skipped
        for (int i = 1; i < locales.length; i++) {
            languages.add(new Locale(locales[i]).getDisplayName() + " ("
                    + new Locale(locales[i]).getLanguage() + ")");
            localeCodes.add(locales[i]);
        }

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
        // A listener is optional here; without one, a click still calls dismiss().
        if (listener != null) {
            // Rows and localeCodes are filled in the same loop, so the clicked position picks the
            // matching locale string.
            listener.onResult(localeCodes.get(position));
        }

        dismiss();
    }

    public void setListener(NoteCallback listener) {
        this.listener = listener;
    }
}
