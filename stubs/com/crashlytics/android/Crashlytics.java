// Stand-in for the Crashlytics crash reporter: takes the app's keys and writes them to the log; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void setBool(String key, boolean value) {
        Log.d("Crashlytics", key + "=" + value);
    }

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + "=" + value);
    }
}
