/*
 * Reads and writes booleans and ints in the private settings preferences, the same file
 * CacheDirUtils keeps the backup folder in, and each put commits at once.
 */
package com.bratebex.manager.move.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own settings, kept apart from the online config that ConfigUtil reads.
 */
public final class PrefsHelper {
    private static final String PREFS_NAME = "settings";

    private PrefsHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        // Every accessor goes through here, so all keys share one preferences file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes to disk on the calling thread before it returns.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
