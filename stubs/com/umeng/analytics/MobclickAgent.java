/*
 * Stand-in for Umeng analytics, which no registry here serves: a plain replacement that records
 * nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
