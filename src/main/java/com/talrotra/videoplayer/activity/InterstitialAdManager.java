/*
 * Holds a lazily created singleton that loads one interstitial at a time and shows it through
 * static helpers. Each helper first sets the activity, the unit id or the callback on the single
 * instance, then loads or tries to show. A loaded ad reloads itself after it is dismissed or fails
 * to show. tryShow keeps a minimum gap in seconds between shows, and showAdForced can reset that
 * gap. Callers receive 10000 after a dismissed ad, and 10001 when nothing was shown or showing
 * failed.
 */
package com.talrotra.videoplayer.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {
    private InterstitialAd interstitialAd = null;
    /**
     * Set only by configure. loadInterstitial passes a literal unit id, so this field only marks
     * that preloadAd has already run.
     */
    private String adUnitId;
    private Activity activity;
    /**
     * The last callback attached by showAd or showAdForced. It is never cleared, so a later
     * dismissal or show failure also reports to it.
     */
    private AdCallback callback = null;
    /**
     * Epoch seconds of the last show. The value 0 makes the interval check pass, since now minus 0
     * is far above 40.
     */
    private long lastShowTime = 0;
    /**
     * Parsed with Integer.parseInt on every tryShow, so it must stay a decimal integer string.
     */
    private String intervalSeconds = "40";
    public static InterstitialAdManager instance;
    /**
     * True from the moment a request is sent until its load callback runs, which blocks duplicate
     * requests.
     */
    private boolean loading = false;

    private static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public interface AdCallback {
        void onResult(int code);
    }

    /**
     * Runs only while adUnitId is empty, that is, before the first loadAd. After that it does
     * nothing, and reloads come from the ad callbacks.
     */
    public static void preloadAd(Activity activity) {
        if (TextUtils.isEmpty(getInstance().adUnitId)){
            String adUnitId = "ca-app-pub-0000000000000000/2222222222";
            loadAd(activity, adUnitId);
        }
    }

    public static void loadAd(Activity activity, String adUnitId) {
        getInstance().configure(activity, adUnitId);
        getInstance().loadInterstitial();
    }

    /**
     * Resetting lastShowTime lets the next show ignore the interval. Resetting loading lets a new
     * request start even while an earlier one is still pending.
     */
    private void configure(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;

        lastShowTime = 0;
        loading = false;
    }

    private void loadInterstitial() {
        // Any held ad is dropped before the loading check, so a call made during a pending load
        // leaves no ad until that load reports back.
        interstitialAd = null;
        if (loading) {
            return;
        }
        loading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, "ca-app-pub-0000000000000000/2222222222",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e("wxm", "Load interstitial ad failed.");
                        interstitialAd = null;
                        loading = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        loading = false;
                        Log.e("wxm", "Interstitial onAdLoaded");

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.e("wxm", "The ad was dismissed.");
                                if (callback != null) {
                                    callback.onResult(10000);
                                }
                                // The callback is notified first, then the next load starts.
                                // loading is already false here, because onAdLoaded cleared it.
                                loadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                if (callback != null) {
                                    callback.onResult(10001);
                                }
                                loadInterstitial();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the ad once it is shown means a tryShow during the
                                // display finds no ad and starts a fresh load.
                                interstitialAd = null;
                            }
                        });
                    }
                });
    }

    private void attachCallback(Activity activity, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static void showAd(Activity activity, AdCallback callback) {
        getInstance().attachCallback(activity, callback);
        getInstance().tryShow();
    }

    public static void showAdForced(Activity activity, boolean breakInterval, AdCallback callback) {
        if (breakInterval) {
            // Setting this to 0 makes the interval check pass on this call.
            getInstance().lastShowTime = 0;
        }
        getInstance().attachCallback(activity, callback);
        getInstance().tryShow();
    }

    /**
     * Example: the last show was at 1000 s and now is 1030 s. Since 30 < 40, nothing shows and the
     * callback gets 10001, while at 1040 s the ad shows. Without an ad or an activity, it may
     * start a load and still reports 10001 at once.
     */
    private void tryShow() {
        boolean success = false;
        if (interstitialAd == null || activity == null) {
            if (interstitialAd == null && !loading) {
                loadInterstitial();
            }
        } else {
            // Show only when the interval since the last show has passed
            long nowSec = System.currentTimeMillis() / 1000;
            if ((nowSec - lastShowTime) >= Integer.parseInt(intervalSeconds)) {
                lastShowTime = nowSec;
                // success only means the show was requested. The outcome arrives later through the
                // full-screen callbacks.
                interstitialAd.show(activity);
                success = true;
            }
        }

        if (!success && callback != null) {
            callback.onResult(10001);
        }
    }
}
