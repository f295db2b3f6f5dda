/*
 * Holds one download task's URL, target path, expected signature, sizes and state, and crosses
 * processes as a Parcelable. Progress on disk lives in sibling files: the path plus ".tmp" holds
 * partial bytes, ".unique" the signature that wrote them and ".time" the remote size recorded by
 * DownloadThread. The four-argument constructor inspects these files to start as downloaded,
 * paused or idle; DownloadThread results reach the entry through setResult, and reset deletes the
 * sibling files to start over.
 */
package com.bratebex.manager.move.app.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.util.AppUtils;

import java.io.File;

public class DownloadEntry implements Parcelable
{
    /**
     * Status codes kept in status and written to parcels as plain ints; getStatusText maps each to
     * a label.
     */
    private static final int DOWNLOAD_STATE_IDLE = 0;
    private static final int DOWNLOAD_STATE_WAITING = 1;
    private static final int DOWNLOAD_STATE_CONNECTING = 2;
    private static final int DOWNLOAD_STATE_DOWNLOADING = 3;
    public static final int DOWNLOAD_STATE_DOWNLOADED = 4;
    static final int DOWNLOAD_STATE_CANCELING = 5;
    static final int DOWNLOAD_STATE_PAUSED = 6;
    public static final int DOWNLOAD_STATE_FAILED = 7;
    /**
     * Stays -1 unless set from outside this class; DownloadThread passes it to every listener
     * callback.
     */
    public int taskId = -1;
    public String url;
    public String filePath;
    public String signature;
    public long totalSize;
    public long downloadedSize;
    public int status = DownloadEntry.DOWNLOAD_STATE_IDLE;

    public static final Parcelable.Creator<DownloadEntry> CREATOR = new Creator<DownloadEntry>()
    {
        @Override
        public DownloadEntry createFromParcel(Parcel source)
        {
            return new DownloadEntry(source);
        }

        @Override
        public DownloadEntry[] newArray(int size)
        {
            return new DownloadEntry[size];
        }
    };

    public DownloadEntry()
    {

    }

    public DownloadEntry(String url, String filePath, long size, String signature)
    {
        this.url = url;
        this.filePath = filePath;
        totalSize = size;
        this.signature = signature;

        File file = new File(filePath);
        File tempFile = new File(getTempPath());

        // A finished file wins over any partial state: its length becomes both sizes, replacing
        // the size passed in.
        if (file.exists())
        {
            status = DOWNLOAD_STATE_DOWNLOADED;
            downloadedSize = file.length();
            totalSize = file.length();
        }
        else
        {
            if (tempFile.exists())
            {
                File uniqueFile = new File(getUniquePath());

                if (uniqueFile.exists())
                {
                    // Resume is allowed only when the stored signature equals this entry's;
                    // otherwise, or without a signature file, the partial files are deleted and
                    // the entry stays idle with nothing downloaded.
                    String uniqueSign = (String) AppUtils.getObject(getUniquePath());

                    if (signature.equals(uniqueSign))
                    {
                        status = DOWNLOAD_STATE_PAUSED;
                        downloadedSize = tempFile.length();
                    }
                    else
                    {
                        uniqueFile.delete();
                        tempFile.delete();
                    }
                }
                else
                {
                    tempFile.delete();
                }
            }
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them: taskId, totalSize, url, filePath,
     * signature, downloadedSize, status; changing one side alone corrupts every field after the
     * change.
     */
    public DownloadEntry(Parcel source)
    {
        taskId = source.readInt();
        totalSize = source.readLong();
        url = source.readString();
        filePath = source.readString();
        signature = source.readString();
        downloadedSize = source.readLong();
        status = source.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(taskId);
        dest.writeLong(totalSize);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeString(signature);
        dest.writeLong(downloadedSize);
        dest.writeInt(status);
    }

    public final boolean isSameTask(DownloadEntry task)
    {
        // Matches when this path ends with the other's path, so a shorter suffix of the same path
        // counts, and URL and signature are equal.
        return filePath.endsWith(task.filePath) && url.equals(task.url) && signature.equals(task.signature);
    }

    public final String getTempPath()
    {
        return filePath + ".tmp";
    }

    public final String getUniquePath()
    {
        return filePath + ".unique";
    }

    public final String getTimePath()
    {
        return filePath + ".time";
    }

    public final void setConnecting()
    {
        status = DownloadEntry.DOWNLOAD_STATE_CONNECTING;
    }

    public final void setDownloading()
    {
        status = DownloadEntry.DOWNLOAD_STATE_DOWNLOADING;
    }

    public final void updateProgress(long downloadedSize, long totalSize)
    {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }

    public final void setResult(int code)
    {
        // Any code other than CANCELED or SUCCESS, including DownloadThread's ERROR_ codes, ends
        // as FAILED; a cancel becomes PAUSED because the partial file is kept and can be resumed.
        switch (code)
        {
            case DownloadThread.DOWNLOAD_RESULT_FAILED:
            default:
                status = DownloadEntry.DOWNLOAD_STATE_FAILED;
                break;
            case DownloadThread.DOWNLOAD_RESULT_CANCELED:
                status = DownloadEntry.DOWNLOAD_STATE_PAUSED;
                break;
            case DownloadThread.DOWNLOAD_RESULT_SUCCESS:
                status = DownloadEntry.DOWNLOAD_STATE_DOWNLOADED;
                break;
        }
    }

    public final void reset()
    {
        // Removes all three sibling files so the next download starts at byte zero; totalSize is
        // left unchanged.
        File temp = new File(getUniquePath());
        temp.delete();
        File time = new File(getTimePath());
        time.delete();
        temp = new File(getTempPath());
        temp.delete();
        status = DownloadEntry.DOWNLOAD_STATE_IDLE;
        downloadedSize = 0;
    }

    public final String getStatusText(Context context)
    {
        String text = "";
        switch (status)
        {
            case DOWNLOAD_STATE_IDLE:
                break;
            case DOWNLOAD_STATE_WAITING:
                text = context.getString(R.string.download_service_state_waiting);
                break;
            case DOWNLOAD_STATE_CONNECTING:
                text = context.getString(R.string.download_service_state_connecting);
                break;
            case DOWNLOAD_STATE_DOWNLOADING:
                // Only DOWNLOADING shows a number, such as "25%"; IDLE and any unknown status give
                // an empty string.
                text = String.format("%d%%", getProgress());
                break;
            case DOWNLOAD_STATE_PAUSED:
                text = context.getString(R.string.download_service_state_paused);
                break;
            case DOWNLOAD_STATE_DOWNLOADED:
                text = context.getString(R.string.download_service_state_success);
                break;
            case DOWNLOAD_STATE_CANCELING:
                text = context.getString(R.string.download_service_state_canceling);
                break;
            case DOWNLOAD_STATE_FAILED:
                text = context.getString(R.string.download_service_state_failed);
                break;
        }

        return text;
    }

    public final String getProgressText()
    {
        return AppUtils.formatSize(downloadedSize) + '/' + AppUtils.formatSize(totalSize);
    }

    public final int getProgress()
    {
        // The long product is taken before the int cast; e.g. 512 of 2048 bytes gives 51200 / 2048
        // = 25, a count above the total is capped at 100, and a total of 0 gives 0.
        return totalSize > 0 ? Math.min((int) (downloadedSize * 100 / totalSize), 100) : 0;
    }
}
