/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: a plain
 * replacement with only the members this app calls. It serves no ads and makes no network calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    /** Loads and ad events answer on the main looper, as the SDK's callbacks do. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
