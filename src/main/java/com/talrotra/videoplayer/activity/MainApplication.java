package com.talrotra.videoplayer.activity;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import z1.m_2;

/**
 * Application class that creates the {@link AppOpenManager}.
 */
public class MainApplication extends MultiDexApplication {

    private static AppOpenManager appOpenManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        z.a_2.k(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_2.a(this,
                new d2.c_2() {
                    @Override
                    public void a(d2.b_2 status) {
                    }
                }
        );
        appOpenManager = new AppOpenManager(this);
    }

}
