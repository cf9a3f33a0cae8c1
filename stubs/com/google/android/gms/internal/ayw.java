// Stand-in for an ads SDK marker annotation.
package com.google.android.gms.internal;

public @interface ayw {
}
