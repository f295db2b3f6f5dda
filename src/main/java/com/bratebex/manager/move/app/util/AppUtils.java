/*
 * Static helpers for manifest meta-data, size and name formatting, storage roots, toasts, and
 * intents that launch an app or open the installer, the settings page or the store. It also reads
 * assets, asks a server for a file size, and keeps download records. The record methods share
 * runningRecords and a "<path>.record" file that putObject writes and getObject reads. saveRecord
 * fills both, clearRecord drops only the in-memory entry, removeRecord drops both, and
 * getSavedSize looks in memory first and then in the file. All four lock runningRecords, so the
 * map and its files change under one lock across threads.
 */
package com.bratebex.manager.move.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.bratebex.manager.move.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class AppUtils {
    /**
     * Totals of the downloads running in this process, by temp file; the same totals are kept on
     * disk so that a failed or cancelled download finds its record on the next run.
     */
    private static final HashMap<String, Long> runningRecords = new HashMap<String, Long>();

    private AppUtils() {
    }

    /**
     * Returns the meta-data value as text, so an integer or boolean entry comes back in its string
     * form; null when the key is absent, the app has no meta-data, or the package lookup fails.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Sizes under 1024, including negatives, stay in whole bytes. Larger ones are divided by 1024
     * until below 1024 or TB is reached. For example 1536 gives 1.50 KB, and 5,242,880 gives 5120
     * after one division and then 5.00 MB.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal mark whatever the device language.
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    /**
     * A null version shows the default version text; otherwise the version fills the
     * common_version format string.
     */
    public static String formatVersion(Context context, String version) {
        return version == null ? context.getString(R.string.user_app_version_default)
                : context.getString(R.string.common_version, version);
    }

    /**
     * The last part of a URL's path, without its query and its extension.
     */
    public static String getFileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 returns a name whose only dot is its first character, such as .apk, whole
        // instead of returning an empty string.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getSelfPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The root folders of the storage volumes: the primary external storage and each volume that
     * holds a files folder of this app.
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        // The primary storage root is always first in the list.
        paths.add(Environment.getExternalStorageDirectory().getPath());
        File[] dirs = context.getExternalFilesDirs(null);
        // getExternalFilesDirs can hold null entries for volumes that are not available; these are
        // skipped.
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getPath();
                // A files folder lies under <root>/Android/data/..., so cutting at that text
                // leaves the volume root. When the text starts the path (index 0), the path is
                // kept unchanged.
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    path = path.substring(0, index);
                }
                // When a files folder cuts down to a root already listed, such as the primary one,
                // contains stops it from being added twice.
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when the package manager knows the package; NameNotFoundException means it is
     * not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing when the package has no launch intent. NEW_TASK lets a context that is not an
     * activity start the app.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The system's page for the app, where the phone moves, stops or uninstalls it.
     */
    public static void openPackage(Activity activity, String packageName) {
        // The package URI picks which app's details page opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        activity.startActivity(intent);
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The archive MIME type sends the intent to the package installer. NEW_TASK allows any
        // context to start it.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The store's page for the package.
     */
    public static void installApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The text of an asset, or null when it can't be read.
     */
    public static String readTextFile(Context context, String assetName) {
        // Reads the asset in 4 KB chunks into memory and decodes the whole as UTF-8. Any failure,
        // including a missing asset, gives null.
        try {
            InputStream input = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            input.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The size the server gives for the URL, or -1 when it is unknown.
     */
    public static long getRemoteFileSize(Context context, String url) {
        // Opens a GET connection with 20-second connect and read timeouts. A non-2xx status or any
        // exception gives -1, and getContentLength also gives -1 when the server sends no length.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Integer division groups statuses: 200 and 206 give 2, and 404 gives 4.
            if (connection.getResponseCode() / 100 != 2) {
                return -1;
            }
            return connection.getContentLength();
        } catch (Exception e) {
            return -1;
        } finally {
            // disconnect runs on every path, including the early -1 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The total size recorded for a temp file, or -1 when there is no record.
     */
    public static long getSavedSize(String path) {
        // The in-memory value is used first. Only when this process has no entry is the .record
        // file read, so a total from an earlier run, or one left after clearRecord, still counts.
        synchronized (runningRecords) {
            Long size = runningRecords.get(path);
            if (size == null) {
                // The file is expected to hold the Long that saveRecord writes.
                size = (Long) getObject(path + ".record");
            }
            // No entry in memory and no readable file gives -1.
            return size == null ? -1 : size;
        }
    }

    /**
     * When putObject fails, only the in-memory entry holds the total, and it is lost when the
     * process ends.
     */
    public static void saveRecord(String path, long totalSize) {
        synchronized (runningRecords) {
            runningRecords.put(path, totalSize);
            putObject(path + ".record", totalSize);
        }
    }

    /**
     * Ends the running record; the total stays on disk for the next run to resume.
     */
    public static void clearRecord(String path) {
        synchronized (runningRecords) {
            runningRecords.remove(path);
        }
    }

    /**
     * Drops both copies, so getSavedSize then returns -1; deleting a file that is not there has no
     * effect.
     */
    public static void removeRecord(String path) {
        synchronized (runningRecords) {
            runningRecords.remove(path);
            new File(path + ".record").delete();
        }
    }

    /**
     * The value serialised in the file, or null when it is absent or unreadable.
     */
    public static Object getObject(String path) {
        // A read error or an unknown class also gives null. The stream is closed in finally, even
        // when readObject throws.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
            try {
                return input.readObject();
            } finally {
                input.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates or truncates the file and writes one serialised object. The value must be
     * Serializable, and the folder must already exist, because FileOutputStream does not create
     * it. Either failure returns false.
     */
    public static boolean putObject(String path, Object value) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
