/*
 * Dialog that holds a single ListView and shows no buttons; subclasses fill the list in
 * populateList, and Cancel dismisses it.
 */
package com.welberia.talk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class ListDialogFragment extends BaseDialogFragment {

    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Super must run first so the content frame exists for addContent.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        listView = new ListView(getActivity());
        // Runs after listView is created, so subclasses can reach it through getListView.
        populateList();
        setButtonsVisible(false);
        addContent(listView);
        return rootView;
    }

    public abstract void populateList();

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onCancelClicked() {
        getDialog().dismiss();
    }

}
