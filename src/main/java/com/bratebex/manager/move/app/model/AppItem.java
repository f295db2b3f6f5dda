package com.bratebex.manager.move.app.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * An installed app, read from its ApplicationInfo and its APK file.
 */
public class AppItem {
    public static final int STATE_FIXED = 0;
    public static final int STATE_MOVABLE = 1;
    private static int nextId = 1;

    public final long id;
    public final ApplicationInfo appInfo;
    public String name;
    public String version;
    public long size;
    public long time;
    public boolean selected;
    public boolean backedUp;

    public AppItem(ApplicationInfo appInfo) {
        synchronized (AppItem.class) {
            this.id = nextId++;
        }
        this.appInfo = appInfo;
        this.name = appInfo.packageName;
    }

    /**
     * Reads the app's label, version, size and time; false when its APK file is gone.
     */
    public boolean isAvailable(Context context) {
        File apk = new File(appInfo.sourceDir == null ? "" : appInfo.sourceDir);
        if (!apk.exists()) {
            return false;
        }
        size = apk.length();
        time = apk.lastModified();
        PackageManager pm = context.getPackageManager();
        CharSequence label = appInfo.loadLabel(pm);
        if (label != null) {
            name = label.toString();
        }
        PackageInfo info = getPackageInfo(context);
        if (info != null) {
            version = info.versionName;
        }
        return true;
    }

    /**
     * The name of the app's backup copy.
     */
    public String getFileName(Context context) {
        if (version == null) {
            PackageInfo info = getPackageInfo(context);
            version = info == null ? null : info.versionName;
        }
        return appInfo.packageName + "_" + version + ".apk";
    }

    /**
     * STATE_MOVABLE for an app on the SD card, or on internal storage with an install location
     * that allows external storage.
     */
    public int getMoveState(Context context) {
        if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
            return STATE_MOVABLE;
        }
        PackageInfo info = getPackageInfo(context);
        if (info != null && (info.installLocation == PackageInfo.INSTALL_LOCATION_AUTO
                || info.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)) {
            return STATE_MOVABLE;
        }
        return STATE_FIXED;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(appInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
