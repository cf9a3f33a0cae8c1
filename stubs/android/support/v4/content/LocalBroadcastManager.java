// Stand-in for the support library's local broadcast manager under its full name; the work is done by android.support.v4.c.k.
package android.support.v4.content;

import android.content.Context;
import android.support.v4.c.k;

public class LocalBroadcastManager {
    public static k getInstance(Context context) {
        return k.a(context);
    }
}
