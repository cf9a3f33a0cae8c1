/*
 * Preference row whose summary is a fixed version string, built by concatenation as "2.3.5" in its
 * constructor.
 */
package com.welberia.talk.Preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class VersionPreference extends Preference {
    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        String version = "2.3."+ 5;
        setSummary(version);
    }
}
