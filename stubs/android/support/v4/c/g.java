// Stand-in for the support library's FileProvider helper (shrunk name g).
package android.support.v4.c;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class g {
    public static Uri a(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
