/*
 * Two-stage dialog that first asks for confirmation and then downloads an APK from a URL read from
 * configuration, with a built-in default, and installs it when done. The left button starts the
 * work: if the file is already in the download cache it is installed at once; otherwise a
 * FileDownloader is started with this dialog as its listener. Download callbacks only store values
 * and post runnables to a handler created with the dialog, so all view changes run on that
 * handler's thread. Cancelling during a download only raises a flag reported through isCancelled;
 * the dialog closes when onFinished arrives.
 */
package com.bratebex.manager.move.app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.cache.CacheDirUtils;
import com.bratebex.manager.move.app.prefs.ConfigUtil;
import com.bratebex.manager.move.app.download.FileDownloader;
import com.bratebex.manager.move.app.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 一键Root下载Dialog
 * 
 */
public final class RootDownloadDialog extends BaseDialog implements DialogInterface.OnKeyListener,
        View.OnClickListener, FileDownloader.DownloadListener {
    private FileDownloader downloadTask;
    /**
     * Set by cancelDownload while a download runs and reported to the downloader through
     * isCancelled.
     */
    private boolean canceled;
    private int progress;
    private long downloadedBytes;
    private long totalBytes;
    /**
     * Bound to the looper of the thread that constructs the dialog; every UI update from the
     * download callbacks goes through it.
     */
    private final Handler handler = new Handler();
    private TextView messageView;
    private ProgressBar progressBar;
    private TextView percentView;
    public TextView sizeView;

    public RootDownloadDialog(Context context) {
        super(context);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setTitle(R.string.root_now_title);

        View view = inflateContent(R.layout.dialog_progress_bar);
        messageView = (TextView) view.findViewById(R.id.message);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        percentView = (TextView) view.findViewById(R.id.progressbar_progress_percent);
        sizeView = (TextView) view.findViewById(R.id.progressbar_progress_size);
        setOnKeyListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        messageView.setText(R.string.root_now_hint_confirm);
        // Progress views stay hidden during the confirm stage and appear only once a download
        // starts.
        progressBar.setVisibility(View.GONE);
        percentView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_right:
                cancelDownload();
                break;
            case R.id.btn_left:
                String path = getDownloadPath();
                File file = new File(path);
                // An existing file at the download path is installed directly without downloading
                // again.
                if (file.exists()) {
                    AppUtils.installApk(context, path);
                    dismiss();
                } else {
                    File dir = file.getParentFile();
                    if (!dir.exists()) {
                        // If the cache directory cannot be created, the dialog reports failure and
                        // closes; the break leaves the switch before any download starts.
                        if (!dir.mkdirs()) {
                            AppUtils.showToast(context, R.string.root_now_hint_failed);
                            dismiss();
                            break;
                        }
                    }
                    String url = ConfigUtil.getStringOrDefault(context, "root_now_url",
                            "https://downloads.example/recommend/root.apk");
                    downloadTask = new FileDownloader(context, url, path, this);
                    downloadTask.start();
                    // The start button is hidden so a second download cannot be started; the
                    // cancel button stays.
                    leftButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    percentView.setVisibility(View.VISIBLE);
                    sizeView.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 下载中则标记取消，否则直接关闭
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            // A running download is not stopped here; the flag is read through isCancelled and the
            // dialog stays open, with its buttons hidden, until onFinished reports the outcome.
            canceled = true;
            messageView.setText(R.string.dialog_progress_bar_canceling);
            buttonContainer.setVisibility(View.GONE);
        } else {
            dismiss();
        }
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelDownload();
            result = true;
        }

        return result;
    }

    /**
     * Builds the cache download directory plus the file name taken from the configured URL plus
     * ".apk". It is recomputed on each call, so onClick and the install after download agree while
     * the configuration stays the same.
     */
    private String getDownloadPath() {
        String url = ConfigUtil.getStringOrDefault(context, "root_now_url",
                "https://downloads.example/recommend/root.apk");
        return CacheDirUtils.getDownloadDir(context) + AppUtils.getFileName(url)
                + ".apk";
    }

    @Override
    public final boolean isCancelled() {
        return canceled;
    }

    @Override
    public final void onStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageView.setText(R.string.root_now_hint_connect);
            }
        });
    }

    @Override
    public final void onConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(context, "count_root_now_download_start");
                messageView.setText(R.string.root_now_hint_download);
            }
        });
    }

    @Override
    public final void onProgress(int percent, long downloaded, long total) {
        // Stored in fields before posting, so a runnable shows the latest values at the time it
        // runs, which may be newer than the call that posted it.
        this.progress = percent;
        this.downloadedBytes = downloaded;
        this.totalBytes = total;
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                percentView.setText(progress + "%");
                sizeView.setText(AppUtils.formatSize(downloadedBytes) + "/"
                        + AppUtils.formatSize(totalBytes));
            }
        });
    }

    @Override
    public final void onFinished(int result) {
        // EC_NONE installs the downloaded file, EC_CANCEL just closes, and any other code shows
        // the failure toast; every branch dismisses the dialog.
        switch (result) {
            case EC_NONE:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, "count_root_now_download_success");
                        AppUtils.installApk(context, getDownloadPath());
                        dismiss();
                    }
                });
                break;
            case EC_CANCEL:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, "count_root_now_download_canceled");
                        dismiss();
                    }
                });
                break;

            default:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(context, R.string.root_now_hint_failed);
                        dismiss();
                    }
                });
                break;
        }
    }
}
