/*
 * Runs the note editor that drives a text-to-speech player and saves the note to the database. A
 * note comes in through the fragment arguments and is split into sentences, and the seek bar
 * position always equals the index of a sentence. Moving the bar, whether by hand or through
 * setProgress, selects that sentence's text in the editor. Player and export state arrives as
 * local broadcasts through playerReceiver, which is registered in onResume and unregistered in
 * onPause, and the UI changes to match. Menu actions start WAV export through TtsService, open the
 * language, speech and text dialogs, or delete the note, and onDestroyView saves the note with the
 * bar position as its priority.
 */
package com.welberia.talk.Navigation;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.welberia.talk.Navigation.language.LanguageListFragment;
import com.welberia.talk.Navigation.language.LanguagePickerFragment;
import com.welberia.talk.R;
import com.welberia.talk.TTS.Sentence;
import com.welberia.talk.TTS.SentenceSplitter;
import com.welberia.talk.TTS.TtsService;
import com.welberia.talk.database.NotesDatabase;
import com.welberia.talk.listener.NoteCallback;
import com.welberia.talk.model.TalkNote;
import com.welberia.talk.dialog.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements NoteCallback so the language dialogs can report back to onComplete and onResult.
 */
public class TtsEditorFragment extends Fragment implements NoteCallback {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to start the
     * export once the user grants access.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 112;

    private EditText textInput;
    private ScrollView scrollView;
    private FrameLayout controlsBar;
    private ProgressBar progressBar;
    private FrameLayout bottomBarBackground;
    private SeekBar seekBar;

    private TalkNote currentNote;
    private NotesDatabase noteDatabase;
    private BroadcastReceiver playerReceiver;

    /**
     * Set by the text watcher on every change. saveNote reads it to decide whether an existing
     * note gets a new date.
     */
    private boolean textEdited = false;
    /**
     * Last keyboard state seen by the global layout listener, so the open and close handlers run
     * only when the state changes.
     */
    private boolean keyboardOpen = false;
    /**
     * Read from the default preferences in onViewCreated. When false, the bottom bar appears and
     * disappears without the circular reveal.
     */
    private boolean animationsEnabled = true;
    /**
     * When false, setPlayerBarVisible keeps the seek bar hidden, and showBottomBar and
     * hideBottomBar do nothing.
     */
    private boolean progressBarEnabled = true;
    /**
     * True from action_ui_play or action_ui_resume until action_ui_stop.
     * action_ui_set_current_sentence moves the bar only while this is true.
     */
    private boolean playing = false;

    /**
     * Mirrors the "family" key in the "textPrefs" preferences, so the text options dialog opens
     * with the current font.
     */
    private String fontFamily = "serif";

    /**
     * Set when action_ui_start_synth arrives. Read by the completion message and by the play
     * chooser in showResultDialog.
     */
    private String exportFilePath;

    /**
     * Favourite locales, most recent first and capped at five by saveRecentLocale. Stored as keys
     * fav0..favN plus favLocalesSize.
     */
    private ArrayList<String> favLocales;
    /**
     * Sentence list whose positions match the seek bar. It is rebuilt when a note loads and on
     * every startPlayback.
     */
    private ArrayList<Sentence> sentences;

    private ProgressDialog progressDialog;

    private File exportDir;

    /**
     * Puts the note in the arguments under "talknote", which onCreateView reads back to fill the
     * editor.
     */
    public static TtsEditorFragment newInstance(TalkNote tNote) {
        TtsEditorFragment n = new TtsEditorFragment();
        Bundle b = new Bundle();
        b.putParcelable("talknote", tNote);
        n.setArguments(b);
        return n;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle onSavedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_main, viewGroup, false);

        // Created once and reused for every export. The receiver shows it when synthesis starts
        // and dismisses it on end or error.
        progressDialog = new ProgressDialog(getActivity());

        // Views
        textInput = (EditText) root.findViewById(R.id.etMain);
        scrollView = (ScrollView) root.findViewById(R.id.sView);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        controlsBar = (FrameLayout) root.findViewById(R.id.controlsBar);
        seekBar = (SeekBar) root.findViewById(R.id.seekBar);
        bottomBarBackground = (FrameLayout) root.findViewById(R.id.bbBackground);
        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected get called.
        setHasOptionsMenu(true);

        scrollView.setSmoothScrollingEnabled(true);

        // Open database(s)
        noteDatabase = new NotesDatabase(getActivity());

        // Exports directory
        exportDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Talk/");

        // Editor text change listener
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Fires for programmatic changes too, such as setText in newNote, and not only for
                // typing.
                textEdited = true;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Turns each player action string into a UI change. It runs only while the fragment is
        // resumed, between the register and unregister calls.
        playerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.i("Player action", action);

                // Unlike set_current_sentence, this moves the bar even when not playing. The bar
                // listener then highlights the sentence.
                if (action.equals("action_ui_next")) {
                    int progress = intent.getExtras().getInt("sentence_index");
                    setProgress(progress);
                } else if (action.equals("action_ui_set_current_sentence")) {
                    if (playing) {
                        int progress = intent.getExtras().getInt("sentence_index");
                        setProgress(progress);
                    }
                } else if (action.equals("action_ui_play")) {
                    // startPlayback splits the current text again, locks the editor and shows the
                    // bottom bar with the new sentence count.
                    playing = true;
                    startPlayback();
                } else if (action.equals("action_ui_stop")) {
                    // The editor can be edited again after stopping, and the bar is then placed
                    // from the extras.
                    playing = false;
                    textInput.setEnabled(true);

                    // With has_ended true the bar goes back to 0. Otherwise a positive index moves
                    // it there, for example index 4 puts the bar at 4. Index 0 leaves the bar
                    // where it was.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        int index = extras.getInt("sentence_index");
                        boolean ended = extras.getBoolean("has_ended", false);
                        if (ended) setProgress(0);
                        else if (index > 0) setProgress(index);
                    }

                    // Restores the white shadow, the same background onResume sets.
                    controlsBar.setBackgroundResource(R.drawable.shadow_white);
                    hideBottomBar(animationsEnabled);

                } else if (action.equals("action_ui_resume")) {
                    playing = true;
                    showBottomBar(animationsEnabled);
                } else if (action.equals("action_ui_loading_finish")) {
                    // Hides the spinner that startPlayback showed.
                    if (progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.INVISIBLE);
                } else if (action.equals("action_ui_start_synth")) {

                    hideKeyboard();

                    // Defaults to 0 if the extra is missing, so the length check below does not
                    // pass.
                    int exportTextLength = intent.getExtras().getInt("export_text_length", 0);
                    exportFilePath = intent.getStringExtra("file_path");

                    // Show a non-cancelable progress dialog while exporting
                    progressDialog.setTitle(getResources().getString(R.string.action_exporting));
                    progressDialog.setMessage(getResources().getString(R.string.export_start_dialog_message, exportFilePath));
                    progressDialog.show();
                    // Once shown, the dialog can't be cancelled by the user. It closes only when
                    // action_ui_end_synth or action_ui_synth_error dismisses it.
                    progressDialog.setCancelable(false);

                    // Show an ad if the text size is >2000 chars
                    if (exportTextLength > 2000) {
                        // Sent only when the text is longer than 2000 characters. For example,
                        // 2001 sends it and exactly 2000 does not.
                        Intent adIntent = new Intent("showVideoAd");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(adIntent);
                    }
                } else if (action.equals("action_ui_end_synth")) {
                    // Show a completed message
                    progressDialog.dismiss();
                    // Passing true gives the dialog a button that opens the exported file in a
                    // player chooser.
                    showResultDialog(getResources().getString(R.string.action_exporting_complete),
                            getResources().getString(R.string.export_end_dialog_message, exportFilePath), true);
                } else if (action.equals("action_ui_synth_error")) {
                    progressDialog.dismiss();
                    // Shows the service's error text with just a dismiss button.
                    String errorMsg = intent.getStringExtra("export_error");
                    showResultDialog("Error", errorMsg, false);
                }
            }
        };

        // Any progress change selects that sentence, whether the user moved the bar or code called
        // setProgress. So every position update from the player also highlights the text.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isAdded())
                    selectSentence(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Splits the loaded text first, then sets the bar range, then restores the saved position.
        // The order matters because SeekBar clamps progress to the current max.
        if (!getArguments().isEmpty()) {
            currentNote = getArguments().getParcelable("talknote");
            final String t = currentNote.getText();
            textInput.setText(t);
            // Loading the note is no edit, so the text watcher's flag is cleared again.
            textEdited = false;
            sentences = SentenceSplitter.split(t);

            // For example, 5 sentences give a max of 4, and a saved priority of 3 puts the bar on
            // the fourth sentence.
            setMaxProgress(sentences.size());
            setProgress(currentNote.getPriority());
        }

        // The list is stored as separate indexed string keys, because a size key plus
        // fav0..fav{size-1} keeps its order.
        SharedPreferences favPrefs = getActivity().getSharedPreferences("favLocales", Context.MODE_PRIVATE);
        int length = favPrefs.getInt("favLocalesSize", 0);
        favLocales = new ArrayList<>();

        // Add some defaults
        if (length == 0) {
            // On first run, three language codes are seeded. commit writes them at once, so the
            // loop below reads them back.
            SharedPreferences.Editor editor = favPrefs.edit();
            editor.putString("fav0", "en");
            editor.putString("fav1", "de");
            editor.putString("fav2", "es");
            length = 3;
            editor.putInt("favLocalesSize", 3);
            editor.commit();
        }

        for (int i = 0; i < length; i++) {
            // Falls back to "ERROR" if an indexed key is missing.
            favLocales.add(favPrefs.getString("fav" + i, "ERROR"));
        }

        // Set the service to the user's last selected locale, or default to their device default
        Intent setLocaleIntent = new Intent("action_set_locale");
        Log.i("Current locale", Locale.getDefault().getLanguage());
        // Uses the locale last saved by saveRecentLocale, or else the device's language code.
        setLocaleIntent.putExtra("locale", favPrefs.getString("currentLocale", Locale.getDefault().getLanguage()));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(setLocaleIntent);

        // Applies the stored font and size now that textInput exists.
        loadTextPrefs();

        // This listener is used for checking if the keyboard is open
        // To provide better UX
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Checks the keyboard height on every layout pass while the fragment is attached.
            public void onGlobalLayout() {
                if (isAdded()) {
                    Rect r = new Rect();
                    root.getWindowVisibleDisplayFrame(r);
                    int screenHeight = root.getRootView().getHeight();
                    // The root view height minus the visible frame height. For example, 1920 −
                    // 1100 = 820 px is above 300, so the keyboard counts as open.
                    int keypadHeight = screenHeight - (r.bottom - r.top);

                    if (keypadHeight > 300) {
                        if (!keyboardOpen) {
                            onKeyboardOpen();
                        }
                    } else {
                        if (keyboardOpen) {
                            onKeyboardClose();
                        }
                    }
                } else {
                    // Once the fragment is detached, the listener removes itself. Newer APIs use
                    // removeOnGlobalLayoutListener and older ones use the deprecated name.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read here rather than in onCreateView. The views already exist, so setPlayerBarVisible
        // can act on them.
        animationsEnabled = sp.getBoolean("pref_key_animations", true);
        progressBarEnabled = sp.getBoolean("pref_key_progressbar", true);
        setPlayerBarVisible(progressBarEnabled);

        boolean keepScreenOn = sp.getBoolean("pref_key_screen_on", false);
        // The keep-screen-on flag is set or cleared on the activity window each time the view is
        // created.
        if (keepScreenOn) getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        boolean autoplay = sp.getBoolean("pref_key_autoplay", false);
        // The receiver is registered only in onResume, so the playback UI is set up here directly
        // instead of through the action_ui_play broadcast.
        if (autoplay && hasText()) {
            ((MainActivity) getActivity()).play();
            startPlayback();
        }

        // Crashlytics logging
        Crashlytics.setBool("pref_key_animations", animationsEnabled);
        Crashlytics.setBool("pref_key_progressbar", progressBarEnabled);
        Crashlytics.setBool("pref_key_screen_on", keepScreenOn);
        Crashlytics.setBool("pref_key_autoplay", autoplay);
    }

    /**
     * Splits the current text again so sentence ranges match any edits. The editor stays disabled
     * until action_ui_stop turns it back on.
     */
    private void startPlayback() {
        hideKeyboard();
        sentences = SentenceSplitter.split(textInput.getText().toString());
        progressBar.setVisibility(View.VISIBLE);
        textInput.setEnabled(false);
        showBottomBar(animationsEnabled);
        setMaxProgress(sentences.size());
    }

    /**
     * The bar shows only when the caller asks and the preference allows it. INVISIBLE keeps the
     * views' layout space.
     */
    private void setPlayerBarVisible(boolean visible) {
        Log.i("setPlayerBarVisible", "" + visible);
        if (visible && progressBarEnabled) {
            seekBar.setVisibility(View.VISIBLE);
            controlsBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.INVISIBLE);
            controlsBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The null checks cover calls before the view exists and calls after the fragment has
     * detached.
     */
    private void hideKeyboard() {
        if (textInput != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }

    /**
     * Sets the flag before notifying, so the next layout pass doesn't fire this again.
     */
    private void onKeyboardOpen() {
        Log.i("Keyboad", "Keyboard OPEN");
        keyboardOpen = true;
        setKeyboardVisible(true);
    }

    private void onKeyboardClose() {
        Log.i("Keyboad", "Keyboard CLOSE");
        keyboardOpen = false;
        setKeyboardVisible(false);
    }

    /**
     * Tells MainActivity, then hides the player bar while the keyboard is up. Closing the keyboard
     * brings the bar back only if progressBarEnabled is set.
     */
    public void setKeyboardVisible(boolean visible) {
        ((MainActivity) getActivity()).onKeyboardVisibilityChanged(visible);
        if (visible) setPlayerBarVisible(false);
        else setPlayerBarVisible(true);
    }

    // Called when the export menu item is tapped
    private void exportToWav() {
        // Uses the trimmed text. Whitespace-only text gives 0, so no dialog opens, but the
        // analytics event is still logged.
        final int textLength = getText().length();

        Answers.getInstance().logCustom(new CustomEvent("Exported to WAV")
                .putCustomAttribute("Text length", textLength));

        if (textLength > 0) {
            //noinspection ConstantConditions
            final FrameLayout dialogContainer = new FrameLayout(getActivity());

            final EditText nameInput = new EditText(getActivity());
            nameInput.setHint("File name");

            // The name field gets default padding above and below and twice that on each side.
            int marginTop = getResources().getDimensionPixelOffset(R.dimen.default_padding);
            int fullMarginLeft = getResources().getDimensionPixelOffset(R.dimen.default_padding) * 2;

            dialogContainer.setPadding(fullMarginLeft, marginTop, fullMarginLeft, marginTop);
            dialogContainer.addView(nameInput);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.export);

            builder.setView(dialogContainer);

            // Set up the buttons
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A blank or whitespace-only name becomes "Untitled".
                    String input = nameInput.getText().toString().trim();
                    if (input.length() == 0) input = "Untitled";

                    // Start file synth in the background
                    Intent serviceIntent = new Intent(getActivity(), TtsService.class);
                    // The service receives the untrimmed editor text and the chosen name, and does
                    // the synthesis off this screen.
                    serviceIntent.setAction("action_synth");
                    serviceIntent.putExtra("input_text", textInput.getText().toString());
                    serviceIntent.putExtra("file_name", input);
                    getActivity().startService(serviceIntent);
                }
            });

            builder.show();
        }
    }

    /**
     * On success, the yes button opens the exported file and "later" dismisses. On error, there is
     * only a dismiss button. Nothing is shown if the fragment is detached.
     */
    private void showResultDialog(String title, String message, boolean isSuccessRequired) {
        if (isAdded()) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(title);
            b.setMessage(message);

            if (isSuccessRequired) {
                b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Launch audio intent, if an app exists to play it
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);

                        final File f = new File(exportFilePath);
                        // Builds a content URI with the package name as the FileProvider
                        // authority, so a file path is not exposed to other apps.
                        final Uri contentUri =  FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName(), f);

                        intent.setDataAndType(contentUri, "audio/*");
                        // Grants read access so the app picked in the chooser can open the content
                        // URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Play audio file"));
                    }
                });

                b.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                        dialog.dismiss();
                    }
                });
            } else {
                b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            b.show();
        }
    }

    /**
     * Turns a sentence index into its character range. For example, a sentence with index 40 and
     * end index 72 selects characters 40 to 72. Index 0 also scrolls the editor to the top.
     */
    public void selectSentence(int index) {
        if (isAdded()) {
            Log.i("Selecting sentence ", "" + index);

            if (sentences.size() > 0) {
                Sentence s = sentences.get(index);
                selectRange(s.getIndex(), s.getEndIndex());
            }

            // Scroll to the top for the first sentence
            if (index == 0)
                scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Takes focus first so the selection is visible. If the range is past the text length, the
     * exception is logged and the selection stays as it was.
     */
    private void selectRange(int startIndex, int endIndex) {
        textInput.requestFocus();
        try {
            textInput.setSelection(startIndex, endIndex);
        } catch (IndexOutOfBoundsException e) {
            Log.e("err", e.getLocalizedMessage());
        }
    }

    public int getCursorPosition() {
        return textInput.getSelectionStart();
    }

    /**
     * Replaces the note with an empty one. The setText call also sets textEdited through the
     * watcher.
     */
    public void newNote() {
        currentNote = TalkNote.createEmpty();
        textInput.setText("");
    }

    /**
     * Does nothing if no note is loaded. Otherwise it deletes inside one open/close pair and then
     * resets the editor to an empty note.
     */
    public void deleteNote() {
        if (currentNote != null) {
            noteDatabase.open();
            noteDatabase.deleteNote(currentNote);
            noteDatabase.close();
            newNote();
        }
    }

    /**
     * Stores the font and size under the same "textPrefs" keys that loadTextPrefs reads, then
     * applies them at once.
     */
    public void setTextStyle(String fontFamily, float size) {
        SharedPreferences prefs = getActivity().getSharedPreferences("textPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("family", fontFamily);
        editor.putFloat("size", size);
        editor.commit();

        this.fontFamily = fontFamily;
        textInput.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    private void loadTextPrefs() {
        SharedPreferences prefs = getActivity().getSharedPreferences("textPrefs", Context.MODE_PRIVATE);

        fontFamily = prefs.getString("family", "serif");
        // Defaults to 25 sp and the "serif" family when nothing is stored.
        float textSize = prefs.getFloat("size", 25f);

        textInput.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Null-safe. Text that is only whitespace counts as empty.
     */
    public boolean hasText() {
        return textInput != null && textInput.getText().toString().trim().length() > 0;
    }

    public String getText() {
        return textInput.getText().toString().trim();
    }

    public void clearFocus() {
        textInput.clearFocus();
    }

    /**
     * Converts the pixel text size back to sp, the unit setTextStyle and the options dialog use.
     */
    public float getTextSizeSp() {
        return Utils.pixelsToSp(getActivity(), textInput.getTextSize());
    }

    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * Positions start at 0, so the max is the count minus 1. For example, 5 sentences give
     * positions 0 to 4.
     */
    public void setMaxProgress(int max) {
        seekBar.setMax(max - 1);
    }

    public void setProgress(int progress) {
        Log.i("Setting bar value", "" + progress);
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register receiver
        IntentFilter filter = new IntentFilter();
        // The filter must list every action handled in onReceive. A missing entry means that
        // action is never delivered.
        filter.addAction("action_ui_next");
        filter.addAction("action_ui_play");
        filter.addAction("action_ui_stop");
        filter.addAction("action_ui_resume");
        filter.addAction("action_ui_loading_finish");
        filter.addAction("action_ui_start_synth");
        filter.addAction("action_ui_end_synth");
        filter.addAction("action_ui_set_current_sentence");
        filter.addAction("action_ui_synth_error");

        // The filter must list every action handled in onReceive. Registration here is paired with
        // the unregister call in onPause().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerReceiver, filter);

        // Hide the loading indicator and restore the saved sentence position
        progressBar.setVisibility(View.INVISIBLE);

        // Puts the bar back at the note's saved priority each time the fragment resumes.
        if (currentNote != null)
            setProgress(currentNote.getPriority());

        // Give the shadow a white background
        controlsBar.setBackgroundResource(R.drawable.shadow_white);
    }

    @Override
    public void onPause() {
        // Unregister receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playerReceiver);
        // Unregisters before pausing so no broadcast touches the views while the fragment is not
        // resumed.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Saves every time the view is torn down, including after a back-stack pop.
        saveNote();
        super.onDestroyView();
    }

    /**
     * Saves the current note to the database, regardless of its modified status
     *
     * @return true if the text was not empty and the note was saved
     */
    public boolean saveNote() {
        // Trimmed text that is empty returns false without opening the database.
        String text = textInput.getText().toString().trim();
        if (text.length() > 0) {
            String shortText = TalkNote.shorten(text);
            Calendar cal = Calendar.getInstance();
            // A note id of −1 means the note is not stored yet, so it is inserted. Any other id
            // updates the existing row.
            noteDatabase.open();

            // Update the currently existing note or insert a new one
            if (currentNote.getNoteId() != -1) {
                currentNote.setTitle(shortText);
                currentNote.setText(text);
                // The current bar position is kept as the priority. It is read back when the view
                // is built and again in onResume().
                int priority = getProgress();
                currentNote.setPriority(priority);

                // Only real edits change the date, so opening a note and just moving the bar keeps
                // its old date.
                if (textEdited) currentNote.setDate(cal);
                noteDatabase.updateNote(currentNote);
            } else {
                // New notes get a "yyyy-MM-dd HH:mm" date and priority 0. The note returned by
                // insertNote replaces currentNote, so later saves update that row.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String strDate = sdf.format(cal.getTime());
                currentNote = noteDatabase.insertNote(shortText, text, strDate, 0);
            }
            noteDatabase.close();

            return true;
        } else return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu before inflating so items from the activity don't appear twice.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm = getFragmentManager();

        switch (item.getItemId()) {
            // After deleteNote empties the editor, the save in onDestroyView finds no text and
            // stores nothing.
            case R.id.action_delete:
                deleteNote();
                getFragmentManager().popBackStack();
                break;
            case R.id.action_export:
                int permissionCheck = ContextCompat
                        .checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // The permission is requested at runtime only on Marshmallow and later. On those
                // versions, exportToWav then runs from onRequestPermissionsResult.
                final boolean writePermissionGranted = (permissionCheck == PackageManager.PERMISSION_GRANTED);

                // Check write permission on first export
                // Don't for versions < Marshmallow, because they already have the permission at install time
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !writePermissionGranted) {
                    // Request permission
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    exportToWav();
                }
                break;
            case R.id.action_language:
                // Opens the favourites picker when there are favourites, or else the full list.
                // Both report back to this fragment's NoteCallback methods.
                if (favLocales.size() > 0) {
                    final LanguagePickerFragment langFrag = LanguagePickerFragment.newInstance(favLocales);
                    langFrag.setListener(this);
                    langFrag.show(fm, "dialog_fav_locales");
                } else {
                    // If there are no saved locales, then we need to open the list
                    final LanguageListFragment localeFragment = new LanguageListFragment();
                    localeFragment.setListener(this);
                    if (isResumed() && !isRemoving()) localeFragment.show(fm, "dialog_locales");
                }
                break;
            case R.id.action_player_settings:

                // Open TTS player settings menu
                final TtsSettingsFragment settingsFragment = new TtsSettingsFragment();
                // The dialog reports pitch then rate, and the call to MainActivity passes them in
                // the opposite order.
                settingsFragment.setListener(new TtsSettingsFragment.OnSettingsChangeListener() {
                    @Override
                    public void onSettingsChanged(float pitch, float speechRate) {
                        ((MainActivity) getActivity()).setSpeechRateAndPitch(speechRate, pitch);
                    }
                });

                if (isResumed() && !isRemoving())
                    settingsFragment.show(fm, "dialog_tts_options");
                break;
            case R.id.action_text_size:

                // Open Text Options Dialog
                final TextOptionsFragment textOptF = new TextOptionsFragment();

                // Passes the current size in sp and the current font, so the dialog starts from
                // the editor's state.
                Bundle textOptArgs = new Bundle();
                textOptArgs.putFloat("textSize", getTextSizeSp());
                textOptArgs.putString("fontFamily", getFontFamily());
                textOptF.setArguments(textOptArgs);

                textOptF.setListener(new TextOptionsFragment.OnTextOptionsListener() {
                    @Override
                    public void onTextOptionsChanged(String fontFamily, float textSize) {
                        setTextStyle(fontFamily, textSize);
                    }
                });

                if (isResumed() && !isRemoving())
                    textOptF.show(fm, "dialog_text_options");

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Opens the full locale list
    @Override
    public void onComplete() {
        // Called from the favourites picker to open the full locale list.
        LanguageListFragment localeFragment = new LanguageListFragment();
        localeFragment.setListener(this);
        localeFragment.show(getFragmentManager(), "dialog_locales");
    }

    // Called when a locale is chosen
    @Override
    public void onResult(String locale) {
        ((MainActivity) getActivity()).setLocale(locale);
        // The activity switches the locale first, then the choice moves to the front of the
        // favourites.
        saveRecentLocale(locale);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // An empty result array means the request was cancelled, which is handled the same as
            // a denial.
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, start the WAV export
                    exportToWav();
                } else {
                    // permission denied:
                    Toast.makeText(getActivity(), getString(R.string.no_permission_message),
                            Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    /**
     * Moves the locale to the front, removing any earlier copy, and keeps at most five. For
     * example, [en,de,es] plus fr gives [fr,en,de,es], and choosing de then gives [de,fr,en,es].
     */
    public void saveRecentLocale(String locale) {
        if (favLocales.contains(locale)) favLocales.remove(locale);
        favLocales.add(0, locale);
        if (favLocales.size() > 5) favLocales.remove(favLocales.size() - 1);

        SharedPreferences.Editor editor =
                getActivity().getSharedPreferences("favLocales", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < favLocales.size(); i++) {
            editor.putString("fav" + i, favLocales.get(i));
        }
        editor.putInt("favLocalesSize", favLocales.size());
        editor.putString("currentLocale", locale);
        editor.commit();
    }

    /**
     * With true, the ScrollView sits above the bottom bar. With false, the rule's anchor is
     * cleared to 0. setLayoutParams applies the change.
     */
    private void setEditorAboveBar(boolean bellow) {
        // Call requestLayout()
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (bellow)
            params.addRule(RelativeLayout.ABOVE, R.id.bbBackground);
        else params.addRule(RelativeLayout.ABOVE, 0);
        scrollView.setLayoutParams(params);
    }

    private void showBottomBar(boolean animate) {

        // The window token check skips views that are not attached, since a circular reveal can't
        // start on a detached view.
        if (progressBarEnabled && isAdded() && bottomBarBackground.getWindowToken() != null) {
            DisplayMetrics display = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);

            // Define starting points
            int width = display.widthPixels;
            int height = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_real_height);

            // Acts only when the bar is hidden, so repeated play or resume broadcasts don't
            // restart the reveal.
            if (bottomBarBackground.getVisibility() == View.INVISIBLE || bottomBarBackground.getVisibility() == View.GONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate) {
                    // get the center for the clipping circle
                    int cx = width / 2;
                    // Reveals from the bar's centre. The radius is the hypotenuse of screen width
                    // and bar height, for example 1080 by 168 gives about 1092, which covers the
                    // whole bar.
                    int cy = height / 2;

                    // get the final radius for the clipping circle
                    int finalRadius = (int) Math.hypot(width, height);

                    // create the animator for this view (the start radius is zero)
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(bottomBarBackground, cx, cy, 0, finalRadius);

                    // make the view visible and start the animation
                    bottomBarBackground.setVisibility(View.VISIBLE);

                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The editor is pinned above the bar only after the reveal finishes.
                            // Without animation, this happens right away.
                            setEditorAboveBar(true);
                        }
                    });

                    anim.start();
                } else {
                    setEditorAboveBar(true);
                    bottomBarBackground.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    private void hideBottomBar(boolean animate) {

        if (progressBarEnabled && isAdded()) {
            DisplayMetrics display = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);

            // Define starting points
            int width = display.widthPixels;
            int height = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_real_height);

            if (bottomBarBackground.getVisibility() == View.VISIBLE) {
                // The editor is released from the bar before the shrink starts, so it takes back
                // that space at once.
                setEditorAboveBar(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate) {
                    // get the center for the clipping circle
                    int cx = width / 2;
                    // The start radius comes from the view's measured size, so the circle begins
                    // by covering the whole visible bar.
                    int cy = height / 2;

                    // get the initial radius for the clipping circle
                    int initialRadius = (int) Math.hypot(bottomBarBackground.getWidth(), bottomBarBackground.getHeight());

                    // create the animation (the final radius is zero)
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(bottomBarBackground, cx, cy, initialRadius, 0);

                    // make the view invisible when the animation is done
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE at the end lets showBottomBar's hidden check pass the next time
                            // playback starts.
                            bottomBarBackground.setVisibility(View.GONE);
                        }
                    });

                    // start the animation
                    anim.start();
                } else bottomBarBackground.setVisibility(View.GONE);
            }
        }
    }
}
