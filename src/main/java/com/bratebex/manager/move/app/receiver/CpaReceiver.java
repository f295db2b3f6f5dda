/*
 * Handles a broadcast whose extra holds a CpaData object as raw parcel bytes. If
 * AppUtils.isInstalled reports the package, the app is launched. Otherwise the data is turned into
 * a DownloadEntry, and only when that entry is already DOWNLOADED is a toast shown and its file
 * handed to AppUtils.installApk. Any other download state ends the call with no action.
 */
package com.bratebex.manager.move.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.model.CpaData;
import com.bratebex.manager.move.app.service.DownloadEntry;
import com.bratebex.manager.move.app.util.AppUtils;

public class CpaReceiver extends BroadcastReceiver
{
    private static final String TAG = CpaReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        byte[] bytes = intent.getByteArrayExtra("extra_cpa_data");

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewind after unmarshall so readFromParcel starts at the first byte rather than the end.
        parcel.setDataPosition(0);

        CpaData data = new CpaData();
        data.readFromParcel(parcel);
        parcel.recycle();

        if (AppUtils.isInstalled(context, data.packageName))
        {
            AppUtils.launchApp(context, data.packageName);
        }
        else
        {
            DownloadEntry entry = data.toDownloadEntry();

            if (entry.status == DownloadEntry.DOWNLOAD_STATE_DOWNLOADED)
            {
                AppUtils.showToast(context, context.getString(R.string.download_service_state_downloaded, data.appName));
                AppUtils.installApk(context, entry.filePath);
            }
        }
    }
}
