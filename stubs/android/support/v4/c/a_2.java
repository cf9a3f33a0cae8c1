// Stand-in for the support library's context helper (shrunk name a): the permission check.
package android.support.v4.c;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int b(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
