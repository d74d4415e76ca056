/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: a plain
 * replacement with only the members this app calls. It serves no ads and makes no network calls.
 */
package com.google.android.gms.ads;

import android.app.Activity;

/** What the interstitial and app-open stand-ins share: show() reports shown, then dismissed. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback cb = callback;
        if (cb == null) {
            return;
        }
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                cb.onAdShowedFullScreenContent();
                cb.onAdDismissedFullScreenContent();
            }
        });
    }

    /** Answers a load on the main looper with a new ad. */
    protected static <T extends FullScreenAd> void deliver(final T ad, final LoadedListener<T> listener) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(ad);
            }
        });
    }

    protected interface LoadedListener<T> {
        void onLoaded(T ad);
    }
}
