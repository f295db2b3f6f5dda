/*
 * Downloads one DownloadEntry over HTTP on a background thread into its .tmp file, resuming with a
 * range request when the partial file matches the remote size recorded by an earlier run, and
 * renames it to the target path on success. Progress and outcome go to a DownloadListener, which
 * is also polled for cancellation after every buffer. Each run calls onStart, then onConnected
 * once connected, throttled onProgress, and a final onFinished carrying a result or error code.
 * The .time and .unique records are written before transfer and removed only on success.
 */
package com.bratebex.manager.move.app.service;

import android.content.Context;
import android.os.Process;

import com.bratebex.manager.move.app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class DownloadThread extends Thread
{
    /**
     * Result codes passed to onFinished; the ERROR_ codes replace them when a step fails, and
     * DownloadEntry.setResult treats all but SUCCESS and CANCELED as failure.
     */
    static final int DOWNLOAD_RESULT_SUCCESS = 0;
    static final int DOWNLOAD_RESULT_FAILED = 1;
    static final int DOWNLOAD_RESULT_CANCELED = 2;
    static final int ERROR_MALFORMED_URL = 6;
    static final int ERROR_OPEN_CONNECTION = 7;
    public static final int ERROR_CONNECT = 4;
    static final int ERROR_FILE_DIR = 8;
    final int BUFFER_SIZE = 1024 * 4;
    private final Context context;
    private final DownloadEntry entry;
    private final DownloadListener listener;
    private final int threadId;
    /**
     * Shared by all instances and bumped in each constructor, so successive threads get 1, 2, 3;
     * it is separate from entry.taskId, which the callbacks receive.
     */
    private static int sequence = 1;

    public DownloadThread(Context context, DownloadEntry entry, DownloadListener listener)
    {
        this.threadId = sequence++;
        this.context = context;
        this.entry = entry;
        this.listener = listener;
    }

    public final int getTaskId()
    {
        return threadId;
    }

    @Override
    public final void run()
    {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (null != listener)
        {
            listener.onStart(entry.taskId);

            File file = new File(entry.filePath);
            File fileDir = file.getParentFile();

            // The parent directory must exist or be creatable, or the run ends at once with
            // ERROR_FILE_DIR.
            if (fileDir.exists() || fileDir.mkdirs())
            {
                int result = DOWNLOAD_RESULT_SUCCESS;
                URL url;
                HttpURLConnection connection;
                try
                {
                    url = new URL(entry.url);
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                    listener.onFinished(entry.taskId,ERROR_MALFORMED_URL);
                    return;
                }

                try
                {
                    connection = (HttpURLConnection) url.openConnection();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    listener.onFinished(entry.taskId,ERROR_OPEN_CONNECTION);
                    return;
                }

                long startPosition = 0;
                // Fetched apart from the download connection and compared with the size the
                // previous run stored at the .time path.
                long fileSize = AppUtils.getRemoteFileSize(context, entry.url);
                String tempPath = entry.getTempPath();
                File tempFile = new File(tempPath);

                // Resume only when the remote size matches the one recorded for the partial file
                if (tempFile.exists())
                {
                    Long size = (Long) AppUtils.getObject(entry.getTimePath());
                    // A missing record, a stored -1 or a changed remote size discards the partial
                    // bytes; e.g. stored and remote size both 1000000 with 400000 bytes on disk
                    // resumes at 400000.
                    if (size != null && -1L != size && size == fileSize)
                    {
                        startPosition = tempFile.length();
                    }
                    else
                    {
                        tempFile.delete();
                    }
                }

                // Written before transfer so a cancelled or failed run leaves the size and
                // signature that the next run and the DownloadEntry constructor check before
                // resuming.
                AppUtils.putObject(entry.getTimePath(), fileSize);
                AppUtils.putObject(entry.getUniquePath(), entry.signature);

                if (0 < startPosition)
                {
                    connection.setRequestProperty("User-Agent", "NetFox");
                    // Only a resumed request sends the range, asking for bytes from the current
                    // partial length to the end.
                    connection.setRequestProperty("RANGE", "bytes=" + startPosition + "-");
                }

                connection.setRequestProperty("Keep-Alive", "300");
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);

                try
                {
                    connection.connect();
                }
                catch (Exception e)
                {
                    connection.disconnect();
                    listener.onFinished(entry.taskId,DownloadThread.ERROR_CONNECT);
                    return;
                }

                listener.onConnected(entry.taskId);

                RandomAccessFile randomAccessFile = null;

                InputStream inputStream = null;
                // Total reported to onProgress when the server sends no content length.
                long defaultLength = 1024 * 1024;

                try
                {
                    inputStream = connection.getInputStream();
                    randomAccessFile = new RandomAccessFile(tempFile, "rw");
                    // A server that ignores the range sends the whole file, which replaces the saved part.
                    if (0 < startPosition && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                    {
                        startPosition = 0;
                        randomAccessFile.setLength(0);
                    }
                    randomAccessFile.seek(startPosition);
                    int length = connection.getContentLength();

                    if (0 < length)
                    {
                        // The content length covers only the requested range, so the offset is
                        // added; e.g. resuming at 400000 with 600000 remaining reports a total of
                        // 1000000.
                        defaultLength = startPosition + length;
                    }

                    int size;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    long reportTime = System.currentTimeMillis();
                    while (true)
                    {
                        size = inputStream.read(buffer);
                        if (0 < size)
                        {
                            randomAccessFile.write(buffer, 0, size);
                            startPosition += size;
                            long currentTime = System.currentTimeMillis();

                            // Limits progress to about one call per second; the call after the
                            // loop always reports the final count.
                            if ((currentTime - reportTime) > 1000)
                            {
                                reportTime = currentTime;
                                listener.onProgress(entry.taskId, startPosition, defaultLength);
                            }
                            // Checked after each buffer is written, so a cancel stops within one
                            // read and leaves the temp, .time and .unique files for a later
                            // resume.
                            if (listener.isCancelled(entry.taskId))
                            {
                                result = DOWNLOAD_RESULT_CANCELED;
                                break;
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    listener.onProgress(entry.taskId, startPosition, defaultLength);

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // Any stream or file error, including an HTTP error status thrown by
                    // getInputStream, is reported as ERROR_FILE_DIR.
                    result = ERROR_FILE_DIR;
                }

                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (randomAccessFile != null)
                {
                    try
                    {
                        randomAccessFile.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (connection != null)
                {
                    connection.disconnect();
                }

                // Only full success promotes the temp file and drops the .unique and .time
                // records; cancel and error keep them for the next attempt.
                if (result == DOWNLOAD_RESULT_SUCCESS)
                {
                    tempFile.renameTo(file);

                    File timeFile = new File(entry.getUniquePath());
                    timeFile.delete();
                    timeFile = new File(entry.getTimePath());
                    timeFile.delete();
                }
                listener.onFinished(entry.taskId,result);
            }
            else
            {
                listener.onFinished(entry.taskId, ERROR_FILE_DIR);
            }
        }
    }

    public interface DownloadListener
    {
        void onStart(int threadId);

        void onConnected(int threadId);

        void onProgress(int threadId, long downloadedSize, long totalSize);

        boolean isCancelled(int threadId);

        void onFinished(int threadId, int code);
    }
}
