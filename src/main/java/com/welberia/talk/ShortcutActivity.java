/*
 * Returns a launcher shortcut result without showing any screen. The shortcut opens MainActivity
 * with action "shortcut_new_page" and carries the action_new label and icon.
 */
package com.welberia.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welberia.talk.Navigation.MainActivity;

public class ShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_shortcut_new);

        Intent resultIntent = new Intent();
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setAction("shortcut_new_page");
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.action_new));
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // The result is set before finish so the caller receives the shortcut.
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
