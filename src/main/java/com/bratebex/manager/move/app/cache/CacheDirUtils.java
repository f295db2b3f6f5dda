package com.bratebex.manager.move.app.cache;

import android.content.Context;
import android.os.Environment;

/**
 * Folders under the app's folder on external storage, where download.ImageLoader caches images
 * too.
 */
public final class CacheDirUtils {
    private static final String PREFS_NAME = "settings";
    private static final String KEY_APP_CACHE_DIR = "app_cache_dir";

    private CacheDirUtils() {
    }

    private static String getAppDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/jumobile/";
    }

    /**
     * Where user apps are backed up: the folder chosen with DirectoryChooserActivity, if any.
     */
    public static String getAppCacheDir(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_APP_CACHE_DIR, getAppDir() + "backup/");
    }

    public static void setAppCacheDir(Context context, String dir) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_APP_CACHE_DIR, dir).commit();
    }

    public static String getDownloadDir(Context context) {
        return getAppDir() + "download/";
    }
}
