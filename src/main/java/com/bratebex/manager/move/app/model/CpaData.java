package com.bratebex.manager.move.app.model;

import android.os.Parcel;

import com.bratebex.manager.move.app.cache.CacheDirUtils;
import com.bratebex.manager.move.app.service.DownloadEntry;

/**
 * A recommended app: what its page shows and where its APK is downloaded from.
 */
public class CpaData {
    public String appName;
    public String packageName;
    public long size;
    public String iconUrl;
    public String apkUrl;

    public void writeToParcel(Parcel dest) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeLong(size);
        dest.writeString(iconUrl);
        dest.writeString(apkUrl);
    }

    public void readFromParcel(Parcel source) {
        appName = source.readString();
        packageName = source.readString();
        size = source.readLong();
        iconUrl = source.readString();
        apkUrl = source.readString();
    }

    /**
     * The download of the app's APK into the download folder, in the state its files on disk give.
     */
    public DownloadEntry toDownloadEntry() {
        return new DownloadEntry(apkUrl, CacheDirUtils.getDownloadDir(null) + packageName + ".apk",
                size, packageName + ":" + size);
    }
}
