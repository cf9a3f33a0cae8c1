/*
 * Gets text-to-speech working before the app is used. It asks the TTS engine to check its voice
 * data. If no engine answers, or the check fails, it shows one button that either opens the store
 * page for a TTS engine or starts the engine's data installer. Two flags record which of these was
 * launched, so onResume runs the check again when the user comes back. When the check passes, the
 * activity finishes and stores show_setup as false in the default shared preferences.
 */
package com.welberia.talk.Navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.welberia.talk.R;

import java.util.List;

public class SetupActivity extends AppCompatActivity {

    /**
     * One button serves both install actions; setupInstallButton replaces its text and listener
     * each time.
     */
    Button installTtsButton;

    /**
     * Set when the data installer is started; onResume rechecks while it is true, and
     * onActivityResult clears it after a further failed check.
     */
    boolean launchedMissingDataActivity = false;
    /**
     * Set when the store page opens; onResume clears it after one recheck.
     */
    boolean launchedMissingTtsActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("SetupActivity", "onCreate");
        Answers.getInstance().logCustom(new CustomEvent("Entered TTS Setup"));

        setContentView(R.layout.activity_setup);

        getSupportActionBar().setElevation(0.0f);
        setTitle("");

        installTtsButton = (Button) findViewById(R.id.btInstallTTS);

        // The result of this first check arrives later in onActivityResult.
        checkForMissingData();
    }

    private void setupInstallButton(String text, View.OnClickListener listener) {
        Log.i("SetupActivity", "setupInstallButton:" + text);
        installTtsButton.setText(text);
        installTtsButton.setVisibility(View.VISIBLE);
        installTtsButton.setOnClickListener(listener);
    }

    private void showMissingTtsSetup() {
        Log.i("SetupActivity", "missingTTSSetup");
        setupInstallButton("Install TTS engine", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no app handles the market: scheme, the exception is caught and
                // launchedMissingTtsActivity stays false, so returning does not trigger a recheck.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("market://details?id=com.google.android.tts"));
                try {
                    startActivity(goToMarket);
                    launchedMissingTtsActivity = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the engine's data check with request code 29, which onActivityResult matches. If no
     * activity handles ACTION_CHECK_TTS_DATA, no engine is installed, and the engine install
     * button is shown.
     */
    private void checkForMissingData() {
        Log.i("SetupActivity", "checkForMissingData");
        try{
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(intent, 29);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Answers.getInstance().logCustom(new CustomEvent("Missing TTS engine"));
            showMissingTtsSetup();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("SetupActivity", "onActivityResult");
        Log.i("SetupActivity", "requestCode:" + requestCode);
        Log.i("SetupActivity", "resultCode:" + resultCode);
        if(requestCode == 29) {
            // Any result code other than CHECK_VOICE_DATA_PASS is treated as missing data.
            if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // engine has all the data for the voice it needs!
                Answers.getInstance().logCustom(new CustomEvent("Completed setup"));
                finish();

                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(SetupActivity.this).edit();
                editor.putBoolean("show_setup", false);
                editor.commit();
            } else {
                Answers.getInstance().logCustom(new CustomEvent("Missing TTS data"));

                final Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

                PackageManager packageManager = getPackageManager();
                // An empty list means nothing on the device can install the voice data.
                List<ResolveInfo> list = packageManager.queryIntentActivities(installIntent, 0);
                if (list.size() > 0) {
                    // Example: the first failed check offers "Install missing data". Tapping it
                    // sets the flag, and onResume rechecks. If data is still missing, this branch
                    // offers the engine install instead and clears the flag, so the data installer
                    // is not offered twice in a row.
                    if(launchedMissingDataActivity) {
                        showMissingTtsSetup();
                        launchedMissingDataActivity = false;
                    } else {
                        setupInstallButton("Install missing data", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // missing data, install it
                                startActivity(installIntent);
                                // Makes onResume rerun the check when the user comes back from the
                                // installer.
                                launchedMissingDataActivity = true;
                            }
                        });
                    }
                } else {
                    // nothing can install the data, offer to install a TTS engine instead
                    showMissingTtsSetup();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("SetupActivity", "onResume");
        Log.i("SetupActivity", "launchedMissingDataActivity: " + launchedMissingDataActivity);
        Log.i("SetupActivity", "launchedMissingTTSActivity: " + launchedMissingTtsActivity);
        // On first start both flags are false, so only the check from onCreate runs. The data flag
        // is left for onActivityResult to clear, while the engine flag is cleared here after one
        // recheck.
        if(launchedMissingDataActivity) {
            checkForMissingData();
        } else if(launchedMissingTtsActivity) {
            checkForMissingData();
            launchedMissingTtsActivity = false;
        }
    }
}
