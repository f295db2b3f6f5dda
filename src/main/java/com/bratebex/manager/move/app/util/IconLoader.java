/*
 * Loads icons through one PackageManager taken at construction. Installed apps use their
 * ApplicationInfo directly, while AppInfo and ApkFile paths are parsed as archive files. Every
 * path catches exceptions and returns null.
 */
package com.bratebex.manager.move.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bratebex.manager.move.app.model.ApkFile;
import com.bratebex.manager.move.app.model.AppInfo;
import com.bratebex.manager.move.app.model.AppItem;

/**
 * Icons of installed apps and of APK files; null when there is none.
 */
public final class IconLoader {
    private final PackageManager pm;

    public IconLoader(Context context) {
        this.pm = context.getPackageManager();
    }

    public Drawable loadIcon(AppItem app) {
        try {
            return app.appInfo.loadIcon(pm);
        } catch (Exception e) {
            return null;
        }
    }

    public Drawable loadIcon(AppInfo app) {
        return loadApkIcon(app.path);
    }

    public Drawable load(ApkFile apkFile) {
        return loadApkIcon(apkFile.path);
    }

    private Drawable loadApkIcon(String path) {
        try {
            // A file that is not a readable APK gives null info, and so no icon.
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null) {
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // loadIcon reads resources through sourceDir and publicSourceDir, so both point at the
            // archive before the call.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            return appInfo.loadIcon(pm);
        } catch (Exception e) {
            return null;
        }
    }
}
