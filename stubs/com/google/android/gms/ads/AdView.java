/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: a plain
 * replacement with only the members this app calls. It serves no ads and makes no network calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain view where the banner would be; loadAd answers onAdLoaded on the main looper. */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        if (listener != null) {
            MobileAds.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded();
                }
            });
        }
    }
}
