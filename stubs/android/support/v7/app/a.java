// Stand-in for the support library's action bar (shrunk name a), over the framework's.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    public void a(float elevation) {
        if (bar != null) bar.setElevation(elevation);
    }
}
