// Stand-in for the support library's dialog fragment (shrunk name l).
package android.support.v4.b;

import android.app.Dialog;

public class l extends m {

    public Dialog b() {
        return getDialog();
    }

    public void a() {
        dismiss();
    }

    public void a(r manager, String tag) {
        show(manager.a, tag);
    }
}
