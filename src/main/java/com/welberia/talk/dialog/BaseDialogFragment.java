/*
 * Base for dialogs that share one frame: an optional title, a content area and an OK/Cancel button
 * row. onCreateView builds the frame and wires the buttons to the abstract onOkClicked and
 * onCancelClicked. Subclasses then add their own views with addContent or inflateContent, and may
 * hide the buttons or set a title. Those helpers use views found in onCreateView, so they work
 * only after it has run.
 */
package com.welberia.talk.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welberia.talk.R;

public abstract class BaseDialogFragment extends DialogFragment {

    private View rootView;
    private Button okButton, cancelButton;
    private LinearLayout buttonLayout;
    private TextView titleView;
    private FrameLayout dialogContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this comes before the
        // inflate.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_base_dialog, container);
        dialogContent = (FrameLayout) rootView.findViewById(R.id.dialog_content);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.dialogButtonLayout);
        okButton = (Button) rootView.findViewById(R.id.btOk);
        cancelButton = (Button) rootView.findViewById(R.id.btCancel);
        titleView = (TextView) rootView.findViewById(R.id.tv_dialog_title);
        // The buttons only forward to the subclass; neither one dismisses the dialog by itself.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkClicked();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });
        return rootView;
    }

    public abstract void onOkClicked();
    public abstract void onCancelClicked();

    /**
     * Sets the visibility of the ok and cancel buttons.
     * If you set this to false, then no buttons will be
     * shown.
     * @param visible Whether to have visible buttons
     */
    public void setButtonsVisible(boolean visible){
        if (visible) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden row takes no space.
            buttonLayout.setVisibility(View.GONE);
        }
    }

    //region Inflate custom view content

    public View inflateContent(int resource, LayoutInflater inflater, ViewGroup root) {
        // dialogContent is null until this class's onCreateView has run, so the catch logs a
        // reminder for a subclass that overrides onCreateView without calling super first.
        View child = inflater.inflate(resource, root);
        try {
            dialogContent.addView(child);
        } catch (NullPointerException e) {
            Log.e("BaseDialogFragment", "You need to call super");
        }
        // Returns the whole dialog view, not the added child, so an onCreateView override can
        // return it directly.
        return rootView;
    }

    //endregion
    /**
     * Add a custom {@link View} to this dialog
     * @param view {@link View}
     * @return rootview
     */
    public View addContent(View view) {
        try {
            dialogContent.addView(view);
        } catch (NullPointerException e) {
            Log.e("BaseDialogFragment", "You need to call super");
        }
        return rootView;
    }

    public void setTitle(String title) {
        // Made visible on every call; until setTitle is called, the title view keeps the
        // visibility its layout gives it. It needs onCreateView to have run.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

}
