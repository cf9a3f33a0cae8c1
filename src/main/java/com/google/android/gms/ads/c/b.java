/*
 * Hosts one ad child view and forwards listener, ad size and ad unit id to an akw object built
 * with this view. Measurement uses the first child's measured size when that child is present and
 * not GONE; otherwise it uses the stored ad size, or zero if none can be read. Layout centres that
 * same child inside this view's bounds.
 */
package com.google.android.gms.ads.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.akw;
import com.google.android.gms.internal.ayw;
import com.google.android.gms.internal.jn;

@ayw
public final class b extends ViewGroup
{
    private akw a;

    /**
     * Leaves the delegate field unassigned; only the two-argument constructor creates it.
     */
    protected b()
    {
        super(null);
    }

    public b(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Every getter and setter below forwards to this delegate, so it must exist before any of
        // them is called.
        a = new akw(this);
    }

    public final AdListener getAdListener()
    {
        return a.b();
    }

    public final AdSize getAdSize()
    {
        return a.c();
    }

    public final String getAdUnitId()
    {
        return a.e();
    }

    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int height;
        int width;
        View v = getChildAt(0);
        if (v != null && v.getVisibility() != View.GONE) {
            width = v.getMeasuredWidth();
            height = v.getMeasuredHeight();
            // The offsets are relative to this view. For example, a 300 px wide parent and a 200
            // px wide child give left = (300 - 200) / 2 = 50, so the child spans 50 to 250.
            left = (right - left - width) / 2;
            top = (bottom - top - height) / 2;
            v.layout(left, top, left + width, top + height);
        }
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        AdSize adSize = null;
        int height = 0;
        int width;
        View child = getChildAt(0);
        if (child != null && child.getVisibility() != View.GONE) {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        } else {
            // When no child is measurable, a NullPointerException from getAdSize is caught and
            // logged. Width and height then stay 0 on both paths.
            try {
                adSize = getAdSize();
                width = height;
            } catch (NullPointerException e) {
                jn.b("Unable to retrieve ad size.", e);
                width = height;
            }
            // Only a non-null ad size replaces the zero dimensions, converted through the view's
            // context.
            if (adSize != null) {
                Context context = getContext();
                width = adSize.b(context);
                height = adSize.a(context);
            }
        }
        // The size is first raised to the suggested minimum, then fitted to the parent's spec. A
        // wanted 320 under AT_MOST 300 resolves to 300, and an EXACTLY spec always wins.
        int widthSize = Math.max(width, getSuggestedMinimumWidth());
        int heightSize = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(View.resolveSize(widthSize, widthMeasureSpec), View.resolveSize(heightSize, heightMeasureSpec));
    }

    public final void setAdListener(AdListener listener)
    {
        a.a(listener);
    }

    public final void setAdSize(AdSize adSize)
    {
        // A single size is wrapped in a one-element array for the delegate.
        a.a(new AdSize[] { adSize });
    }

    public final void setAdUnitId(String str)
    {
        a.a(str);
    }
}
