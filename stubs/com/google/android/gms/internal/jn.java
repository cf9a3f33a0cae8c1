// Stand-in for the ads SDK's logger.
package com.google.android.gms.internal;

import android.util.Log;

public final class jn {
    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
