// Stand-in for the support library's AppCompat activity (shrunk name c): the framework activity with its action bar.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
    public a f() {
        return new a(getActionBar());
    }
}
