// Stand-in for the support library's fragment manager (shrunk name r), over the framework's.
package android.support.v4.b;

import android.app.FragmentManager;

public class r {
    final FragmentManager a;

    r(FragmentManager manager) {
        a = manager;
    }

    public void b() {
        a.popBackStack();
    }
}
