package com.bratebex.manager.move.app.cache;

import android.content.Context;
import android.os.Environment;

/**
 * Folders under the app's folder on external storage, where download.ImageLoader caches images
 * too.
 */
public final class CacheDirUtils {
    private CacheDirUtils() {
    }

    private static String getAppDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/jumobile/";
    }

    /**
     * Where user apps are backed up.
     */
    public static String getAppCacheDir(Context context) {
        return getAppDir() + "backup/";
    }

    public static String getDownloadDir(Context context) {
        return getAppDir() + "download/";
    }
}
