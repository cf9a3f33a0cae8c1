// Stand-in for the ads SDK's banner manager on a stand-in ad service: no network; once the view is up it serves one plain placeholder ad and tells the listener.
package com.google.android.gms.internal;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class akw {
    private final ViewGroup view;
    private AdListener listener;
    private AdSize[] sizes;
    private String adUnitId;

    public akw(ViewGroup view) {
        this.view = view;
        view.post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    private void load() {
        TextView ad = new TextView(view.getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.rgb(255, 213, 79));
        ad.setPadding(24, 12, 24, 12);
        view.addView(ad);
        if (listener != null) listener.onAdLoaded();
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public AdListener b() {
        return listener;
    }

    public void a(AdSize[] sizes) {
        this.sizes = sizes;
        view.requestLayout();
    }

    public AdSize c() {
        return sizes == null ? null : sizes[0];
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String e() {
        return adUnitId;
    }
}
