/*
 * Keeps one app open ad loaded and shows it each time the whole process comes back to the
 * foreground. The constructor registers the object in two ways. As an activity callback, it tracks
 * the activity most recently started or resumed. As a process lifecycle observer, its ON_START
 * handler calls showAdIfAvailable. The loaded ad stays in appOpenAd until the user dismisses it,
 * and dismissal clears it and starts the next load, so loading, showing, dismissing and reloading
 * repeat as a cycle. A static flag stops a second show while one is on screen.
 */
package com.talrotra.videoplayer.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.appopen.AppOpenAd;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** Prefetches App Open Ads. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Null until a load succeeds, and cleared again only when a shown ad is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Replaced with a new callback object on every load request.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MainApplication application;
    /**
     * The activity that last started or resumed, on which the ad is shown. Destroying any activity
     * sets it to null, even an activity that is not the current one.
     */
    private Activity currentActivity;

    /**
     * Static, so it is shared by every instance. It turns true only once the SDK reports the ad as
     * shown, and turns false on dismissal.
     */
    private static boolean isShowingAd = false;

    /**
     * Because registration happens here, creating the object is enough to wire it up.
     * MainApplication creates it in its onCreate, so the first foreground already reaches onStart.
     */
    public AppOpenManager(MainApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Returns early when an ad is already held. No in-progress flag exists, so two calls made
     * before a load finishes both send requests, and the later result overwrites appOpenAd.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {}
                };
        AdRequest request = createAdRequest();
        // Loads against the Application context, so prefetching needs no activity.
        AppOpenAd.load(application, "ca-app-pub-0000000000000000/1111111111", request, 1, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * When no ad is ready, or one is already showing, it logs and starts a load instead. In that
     * case the first foreground only prefetches, and a later return to the app shows the ad.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d("wxm", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The ad must be cleared before the reload, because loadAd would
                            // otherwise see an ad available and return without loading.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d("wxm", "Can not show ad.");
            loadAd();
        }
    }
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        this.currentActivity = null;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    /**
     * Fires when the process as a whole enters the foreground, not once per activity. The adapter
     * in this package also routes ON_START to this method.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("wxm", "onStart");
    }
}
