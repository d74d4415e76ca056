/*
 * Sets up the application: it installs MultiDex, starts the Mobile Ads SDK, then creates the
 * AppOpenManager, which hooks itself into the activity and process lifecycles.
 */
package com.talrotra.videoplayer.activity;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Application class that creates the {@link AppOpenManager}.
 */
public class MainApplication extends MultiDexApplication {

    private static AppOpenManager appOpenManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, in attachBaseContext, makes classes in secondary dex files loadable
        // before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The completion listener is empty, so nothing waits for initialization before ads are
        // requested.
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus status) {
                    }
                }
        );
        // Created right after initialization is called, without waiting for it to finish, so the
        // first load may overlap SDK start-up.
        appOpenManager = new AppOpenManager(this);
    }

}
