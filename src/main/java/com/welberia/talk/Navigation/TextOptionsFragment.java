/*
 * Dialog that lets the user pick a text size and a serif or sans-serif face, and applies each
 * change to a preview line. onCreateView seeds the controls from the "textSize" and "fontFamily"
 * arguments. The seek bar and radio handlers then rewrite the textSize and fontFamily fields as
 * the user edits. OK passes both fields to the listener from setListener and closes the dialog;
 * Cancel closes it without calling the listener.
 */
package com.welberia.talk.Navigation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welberia.talk.R;
import com.welberia.talk.dialog.BaseDialogFragment;
import com.welberia.talk.dialog.Utils;

public class TextOptionsFragment extends BaseDialogFragment {
    private OnTextOptionsListener listener;
    private TextView previewText;
    private SeekBar textSizeBar;
    private RadioButton serifButton;
    private RadioButton sansButton;

    /**
     * Working values, seeded from the arguments, rewritten by the controls, and reported only when
     * OK is pressed.
     */
    private float textSize;
    private String fontFamily;

    /**
     * Text size in sp that seek bar progress 0 stands for; progress p means baseSize + p.
     */
    private float baseSize;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflateContent(R.layout.fragment_text_options, inflater, container);
        textSizeBar = (SeekBar) v.findViewById(R.id.sbTextSize);
        serifButton = (RadioButton) v.findViewById(R.id.cbSerif);
        sansButton = (RadioButton) v.findViewById(R.id.cbSans);
        previewText = (TextView) v.findViewById(R.id.tvPreview);

        // Both arguments must be present, because fontFamily is dereferenced by equals below and a
        // missing value throws.
        textSize = getArguments().getFloat("textSize");
        fontFamily = getArguments().getString("fontFamily");

        previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        previewText.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        baseSize = Utils.pixelsToSp(getActivity(), 24f);
        // Progress is the whole-number offset above baseSize, so a base of 12 and a size of 18.5
        // shows 6. The bar listener is attached later, so this call leaves textSize at its
        // argument value instead of rounding it.
        textSizeBar.setProgress((int) (textSize - baseSize));

        // Any value other than "serif" checks the sans button. Both buttons are set before their
        // listeners exist, so no change handler runs here.
        if (fontFamily.equals("serif")) {
            serifButton.setChecked(true);
        } else {
            sansButton.setChecked(true);
        }

        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = baseSize + progress;
                previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each handler writes a family on both check and uncheck, so fontFamily follows whichever
        // button reported last.
        sansButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fontFamily = "sans-serif";
                } else {
                    fontFamily = "serif";
                }
                previewText.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
            }
        });

        serifButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fontFamily = "serif";
                } else {
                    fontFamily = "sans-serif";
                }
                previewText.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
            }
        });

        return v;
    }

    public void setListener(OnTextOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOkClicked() {
        // setListener must have been called first, because the listener is invoked without a null
        // check.
        listener.onTextOptionsChanged(fontFamily, textSize);
        getDialog().dismiss();
    }

    @Override
    public void onCancelClicked() {
        // Closes without calling the listener, so the previewed edits are dropped.
        getDialog().dismiss();
    }

    public interface OnTextOptionsListener {
        void onTextOptionsChanged(String fontFamily, float textSize);
    }
}
