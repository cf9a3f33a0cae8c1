/*
 * Receives shared, viewed or processed text, reads it aloud through TtsController, then finishes.
 * handleIntent finishes at once for relaunches from recents or for other actions. Otherwise it
 * takes text from the extras or from the data string. Text containing a URL goes to
 * MainActivity.readUrl with this activity as the TextCallback, and plain text is spoken directly.
 * onNewIntent routes later shares through the same path, and the progress dialog is reused across
 * them.
 */
package com.welberia.talk.Navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.welberia.talk.R;
import com.welberia.talk.Helpers.WebPageTextTask.TextCallback;
import com.welberia.talk.TTS.Sentence;
import com.welberia.talk.TTS.SentenceSplitter;
import com.welberia.talk.TTS.TtsController;
import com.welberia.talk.dialog.Utils;

import java.util.ArrayList;

public class BackgroundSpeakActivity extends Activity implements TextCallback {
    private TtsController speaker;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One controller is created per activity instance and used for every article it speaks.
        speaker = new TtsController(this, (AudioManager) getSystemService(Context.AUDIO_SERVICE));
        Intent intent = getIntent();
        handleIntent(intent);
    }

    /**
     * Playback starts at sentence 0. A title is passed only when non-null, which happens on the
     * URL path; there even an empty title counts.
     */
    private void speakArticle(String article, String title) {
        ArrayList<Sentence> sentences = SentenceSplitter.split(article);
        if (title != null) {
            speaker.play(sentences, 0, title, false);
        } else {
            speaker.play(sentences, 0, false);
        }
        // The activity finishes right after play is called.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handle multiple shares
        Log.i("Talk","Received new intent");
        handleIntent(intent);

    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // A relaunch from recents carries the old intent, so it is not read again.
        boolean launchedFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        if (launchedFromHistory || (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_VIEW.equals(action)
                && !Intent.ACTION_PROCESS_TEXT.equals(action))) {
            setResult(RESULT_OK);
            finish();
        } else {
            String article = null;
            // For text/plain, EXTRA_TEXT is preferred. EXTRA_PROCESS_TEXT is used only on API 23+,
            // where the constant exists. Other types use the data string, for example a viewed
            // link, which is then checked for a URL.
            if ("text/plain".equals(intent.getType())) {
                if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                    article = intent.getStringExtra(Intent.EXTRA_TEXT);
                } else if (intent.hasExtra(Intent.EXTRA_PROCESS_TEXT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    article = intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT);
                }
            } else {
                // external app indicated text
                article = intent.getDataString();
            }
            // Missing or empty text ends the activity with RESULT_OK and nothing spoken.
            if (article == null || article.length() == 0) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            if (article.length() > 0) {
                // check if a link is given
                String url = Utils.extractUrl(article);
                // With a URL, the activity stays open until showResult arrives.
                if (url != null) {
                    MainActivity.readUrl(url,this,this);
                } else {
                    // no link found, speak the text
                    speakArticle(article, null);
                }
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgress(String message) {
        // The dialog is built once, so its message stays that of the first call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // It cannot be dismissed by the user; only dismissProgress closes it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle(this.getResources().getString(R.string.action_reading_url));
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * The dialog is dismissed before speakArticle finishes the activity.
     */
    @Override
    public void showResult(String title, String content) {
        dismissProgress();
        speakArticle(content, title);
    }

    /**
     * A dialog still showing is dismissed here, so no window outlives the activity.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }
}
