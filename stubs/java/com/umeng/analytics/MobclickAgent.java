/*
 * Stand-in for the analytics and online-config SDK that the app ships with on a phone. Events are
 * written to the log. Online config values, which the SDK's console sets on a phone, are read from
 * this stand-in's own SharedPreferences file "mobclick_online_config": a run or a test sets a value
 * by writing that file. Unset keys give null.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    public static final String CONFIG_FILE = "mobclick_online_config";
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label);
    }

    public static String getConfigParams(Context context, String key) {
        return context.getApplicationContext()
                .getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).getString(key, null);
    }
}
