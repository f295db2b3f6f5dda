/*
 * Application subclass that, at startup, replaces the default channel in AppConfig with the
 * UMENG_CHANNEL manifest meta-data value when that value is non-empty.
 */
package com.bratebex.manager.move.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bratebex.manager.move.app.util.AppUtils;

public class InitApp extends Application {

    private static final String logTag = InitApp.class.getSimpleName();
    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // the channel from the manifest meta-data replaces the default one
        String channel = AppUtils.getMetaData(appContext,
                "UMENG_CHANNEL");
        // A null or empty meta-data value leaves the default channel in place.
        if (!TextUtils.isEmpty(channel)) {
            AppConfig.channel = channel;
        }
    }

}
