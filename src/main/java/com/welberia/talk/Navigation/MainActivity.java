/*
 * Swaps one container between the notes list and the editor, pushing each editor onto the back
 * stack so that back returns to the list, and reloads the list whenever the list comes back on
 * top. The play button and the menu both act on the editor that is showing. The button icon comes
 * only from local broadcasts, which set the shared playing flag. Links typed into the menu are
 * routed by readUrl to a PDF or web extractor. The extractors report back through the TextCallback
 * methods this activity implements, and each result opens as a new, unsaved note in the editor.
 */
package com.welberia.talk.Navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welberia.talk.Helpers.PdfTextExtractor;
import com.welberia.talk.Helpers.WebPageTextTask;
import com.welberia.talk.Helpers.WebPageTextTask.TextCallback;
import com.welberia.talk.R;
import com.welberia.talk.TTS.SentenceSplitter;
import com.welberia.talk.TTS.TtsController;
import com.welberia.talk.model.TalkNote;

import java.util.Calendar;

/**
 * Shows the notes list, opens notes and new pages in the editor, and passes the player's buttons
 * and settings on to the speech service.
 */
public class MainActivity extends AppCompatActivity implements NotesFragment.NoteClickListener, TextCallback {

    /**
     * Created once in onCreate; playback, speed, pitch and locale all go through this controller.
     */
    private TtsController speaker;
    private ImageButton playButton;
    private ProgressDialog progressDialog;
    /**
     * Set only by the receiver, never by a button press, so the icon shows what the last broadcast
     * reported rather than what was last clicked.
     */
    private boolean playing = false;

    /**
     * Handles exactly the actions listed in the filter built in onCreate; an action left out of
     * that filter never reaches this method.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_ui_setup")) {
                startActivity(new Intent(MainActivity.this, SetupActivity.class));
            } else if (action.equals("action_set_locale")) {
                // the editor's last chosen language, sent as it opens
                setLocale(intent.getStringExtra("locale"));
            } else {
                // Any remaining action other than stop counts as playing. For example,
                // action_ui_resume sets playing to true, shows the pause icon and sets the
                // description to "Pause".
                playing = !action.equals("action_ui_stop");
                playButton.setImageResource(playing ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
                playButton.setContentDescription(getString(playing ? R.string.pause : R.string.play));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        speaker = new TtsController(this, (AudioManager) getSystemService(Context.AUDIO_SERVICE));

        playButton = (ImageButton) findViewById(R.id.btPlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag decides the meaning of a press: while playing it pauses, otherwise
                // play() starts again from the editor's seek bar.
                if (playing) speaker.pause();
                else play();
            }
        });

        IntentFilter filter = new IntentFilter("action_ui_setup");
        filter.addAction("action_ui_play");
        filter.addAction("action_ui_resume");
        filter.addAction("action_ui_stop");
        filter.addAction("action_set_locale");
        // Stays registered until onDestroy, so broadcasts keep updating the button while the
        // activity is paused or stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // The editor saves its note as it leaves, after the list below it is rebuilt: list again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof NotesFragment) ((NotesFragment) fragment).setupAdapter();
            }
        });

        // On recreation the fragment manager restores the container itself, so a replace here
        // would drop a restored editor, and the shortcut intent would open a second new page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new NotesFragment()).commit();
            // Attaches the list right away, so an editor opened by handleIntent sits above it on
            // the back stack and back leads to the list.
            getSupportFragmentManager().executePendingTransactions();
            handleIntent(getIntent());
        }

        // show_setup defaults to true, so until false is stored under it, every creation of this
        // activity also opens setup.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_setup", true)) {
            startActivity(new Intent(this, SetupActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The constant is compared first, so an intent with a null action is ignored instead of
        // throwing.
        if ("shortcut_new_page".equals(intent.getAction())) {
            openEditor(TalkNote.createEmpty());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        speaker.reportState();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                openEditor(TalkNote.createEmpty());
                return true;
            case R.id.action_read_url:
                // Declared final so the OK listener can read what was typed when the dialog is
                // confirmed. The text is trimmed before it is routed.
                final EditText urlInput = new EditText(this);
                urlInput.setHint("https://");
                new AlertDialog.Builder(this)
                        .setTitle(R.string.action_read_url)
                        .setView(urlInput)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                readUrl(urlInput.getText().toString().trim(), MainActivity.this, MainActivity.this);
                            }
                        })
                        .show();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNoteSelected(TalkNote note) {
        openEditor(note);
    }

    /**
     * Every call adds a back stack entry, and popping it fires the listener set in onCreate that
     * reloads the list.
     */
    private void openEditor(TalkNote note) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, TtsEditorFragment.newInstance(note))
                .addToBackStack(null).commit();
    }

    /**
     * Null while the list is on top, so each caller checks before using it.
     */
    private TtsEditorFragment editor() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment instanceof TtsEditorFragment ? (TtsEditorFragment) fragment : null;
    }

    /**
     * Reads the editor's text aloud from the sentence the seek bar is on.
     */
    public void play() {
        TtsEditorFragment editor = editor();
        // With no editor or no text, nothing is sent. No broadcast follows, so the button stays on
        // Play, as with a page of only spaces.
        if (editor != null && editor.hasText()) {
            // The seek bar progress is the index of the sentence to start at. For example, "Hello
            // there. How are you?" at progress 1 starts with "How are you?".
            speaker.play(SentenceSplitter.split(editor.getText()), editor.getProgress());
        }
    }

    /**
     * Speed and pitch are passed on as two separate settings.
     */
    public void setSpeechRateAndPitch(float speechRate, float pitch) {
        speaker.setSpeed(speechRate);
        speaker.setPitch(pitch);
    }

    public void setLocale(String locale) {
        speaker.setLocale(locale);
    }

    /**
     * Hides the button while the keyboard is up, which leaves the editor more room.
     */
    public void onKeyboardVisibilityChanged(boolean visible) {
        playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Extracts the text of a PDF or of a web page and hands it to the callback.
     */
    public static void readUrl(String url, Activity activity, final TextCallback callback) {
        // The check is on the lowercased URL, so "Doc.PDF" takes the PDF path, while "doc.pdf?x=1"
        // does not end in ".pdf" and goes to the web task.
        if (url.toLowerCase().endsWith(".pdf")) {
            // Only the PDF branch shows progress here.
            callback.showProgress(url);
            new PdfTextExtractor(activity, new PdfTextExtractor.ExtractCallback() {
                @Override
                public void onSuccess(String text) {
                    // Both outcomes open the editor with an empty title. On failure, the message
                    // itself becomes the note's text.
                    callback.showResult("", text);
                }

                @Override
                public void onFailure(String message) {
                    callback.showResult("", message);
                }
            }).loadPdf(url);
        } else {
            // The callback and URL go to startExtraction before execute runs the task with the
            // same URL.
            WebPageTextTask task = new WebPageTextTask();
            task.startExtraction(callback, url);
            task.execute(url);
        }
    }

    @Override
    public void showProgress(String message) {
        // An indeterminate dialog, kept in the field so that showResult can close it.
        progressDialog = ProgressDialog.show(this, getString(R.string.action_reading_url), message, true);
    }

    @Override
    public void showResult(String title, String content) {
        // Null when no progress dialog was ever shown.
        if (progressDialog != null) progressDialog.dismiss();
        // A title is joined to the content by a blank line. For example, "A local page" and
        // "Reading aloud..." become "A local page\n\nReading aloud...".
        String text = title.length() > 0 ? title + "\n\n" + content : content;
        // The title is the first line cut to 30 characters, and the position is 0. The note keeps
        // its default id of -1, so it is not stored yet.
        openEditor(new TalkNote(TalkNote.shorten(text), text, Calendar.getInstance(), 0));
    }

    /**
     * The app settings screen.
     */
    public static class SettingsActivity extends PreferenceActivity {
        /**
         * The screen is built from the preferences XML. Its switches are stored in the default
         * shared preferences, where setup's show_setup flag is also read.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
