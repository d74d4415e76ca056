/*
 * Reads and writes key-value settings on the default SharedPreferences, fetching the preferences
 * again on each call.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class PreferenceUtil {

    private static SharedPreferences getPrefs(Context ctx) {
        // One store for every caller in the app, so keys must not clash.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value but a failed write is not reported.
        getPrefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return getPrefs(ctx).getBoolean(key, defValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        getPrefs(ctx).edit().putInt(key, value).apply();
    }

    public static void saveString(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).apply();
    }

    public static String getString(Context ctx, String key, String defValue) {
        return getPrefs(ctx).getString(key, defValue);
    }
}
