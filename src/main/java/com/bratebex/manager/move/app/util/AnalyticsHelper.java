/*
 * Keeps one shared instance, made on the first getInstance call, that reports a screen's start or
 * stop to MobclickAgent as a screen_start or screen_stop event carrying the screen name.
 */
package com.bratebex.manager.move.app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports which screens start and stop.
 */
public final class AnalyticsHelper {
    private static AnalyticsHelper instance;
    private final Context context;

    private AnalyticsHelper(Context context) {
        // The application context is kept instead of the caller's context, so the shared instance
        // does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls ignore their argument and return the
     * same instance.
     */
    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper(context);
        }
        return instance;
    }

    public void trackStart(String screen) {
        MobclickAgent.onEvent(context, "screen_start", screen);
    }

    public void trackStop(String screen) {
        MobclickAgent.onEvent(context, "screen_stop", screen);
    }
}
