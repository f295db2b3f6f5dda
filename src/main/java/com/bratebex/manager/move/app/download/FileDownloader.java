package com.bratebex.manager.move.app.download;

import android.content.Context;

import com.bratebex.manager.move.app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloader implementation for Android
 */
public final class FileDownloader extends Thread {
	/**
	 * Shared by all downloaders, so each new instance takes the next number as its id, starting at
	 * 1.
	 */
	static int counter = 1;

	/**
	 * 唯一ID
	 */
	public final int id = counter++;

	private final String url;
	private final String destPath;
	private final DownloadListener listener;
	private final Context context;

	/**
	 * 构造下载器
	 * 
	 * @param context
	 * @param url
	 * @param destPath
	 * @param listener
	 */
	public FileDownloader(Context context, String url, String destPath, DownloadListener listener) {
		this.context = context;
		this.destPath = destPath;
		this.url = url;
		this.listener = listener;
	}

	public final void run() {
		super.run();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// Every later step reports through the listener, so without one nothing is downloaded.
		if (listener == null)
			return;

		listener.onStart();

		File destFile = new File(destPath);
		File parentFile = destFile.getParentFile();
		// 确保上级目录存在
		if (!parentFile.exists()) {
			boolean ok = parentFile.mkdirs();
			if (!ok) {
				// Each exit path from here on calls onFinished exactly once with one of the EC_
				// codes.
				listener.onFinished(DownloadListener.EC_ERROR_IO);
				return;
			}
		}

		int error = DownloadListener.EC_NONE;
		URL remoteURL = null;
		HttpURLConnection urlConnection = null;

		try {
			remoteURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			error = DownloadListener.EC_ERROR_URL;
			listener.onFinished(error);
			return;
		}

		try {
			urlConnection = (HttpURLConnection) remoteURL.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			error = DownloadListener.EC_ERROR_OPEN_CONNECTION;
			listener.onFinished(error);
			return;
		}

		// Get download file's real size and saved temp file
		long totalRealSize = AppUtils.getRemoteFileSize(context, url);
		long savedSize = 0; // current downloaded file size
		String destTempFileName = destPath + ".tmp";
		File tempFile = new File(destTempFileName);

		// If there is a temp file then check it if it is ok to continue
		// downloading
		if (tempFile.exists()) {
			long savedTotalSize = AppUtils.getSavedSize(destTempFileName);
			// A partial file is resumed only when the recorded total still equals the remote size;
			// otherwise it is deleted and the download starts from byte 0.
			if (-1 != savedTotalSize && savedTotalSize == totalRealSize) {
				savedSize = tempFile.length();
			} else {
				tempFile.delete();
			}
		}

		// Save tmp record
		AppUtils.saveRecord(destTempFileName, totalRealSize);

		// The Range header is sent only when bytes are already saved, so the server returns just
		// the rest.
		if (savedSize > 0) {
			urlConnection.setRequestProperty("User-Agent", "NetFox");
			String Range = "bytes=" + savedSize + "-";
			urlConnection.setRequestProperty("RANGE", Range);
		}

		urlConnection.setRequestProperty("Keep-Alive", "300");
		urlConnection.setRequestProperty("Connection", "keep-alive");
		urlConnection.setConnectTimeout(20000);
		urlConnection.setReadTimeout(20000);

		boolean connectOK = true;
		try {
			urlConnection.connect();
		} catch (Exception e) {
			connectOK = false;
		}

		if (!connectOK) {
			urlConnection.disconnect();
			error = DownloadListener.EC_ERROR_CONNECTION;
			listener.onFinished(error);
			return;
		} else {
			listener.onConnected();

			InputStream input = null;
			RandomAccessFile out = null;

			try {
				input = urlConnection.getInputStream();
				out = new RandomAccessFile(tempFile, "rw");
				// A server that ignores the range sends the whole file, which then replaces the saved
				// bytes.
				if (savedSize > 0 && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					savedSize = 0;
					out.setLength(0);
				}
				// Writing starts after the bytes already on disk, so a resumed download appends to
				// them.
				out.seek(savedSize);

				int partSize = urlConnection.getContentLength();
				// The content length counts only the remaining bytes, so the full size is the
				// saved part plus this. For example, 300 saved plus 700 remaining gives 1000. When
				// the length is unknown, 1048576 bytes is used and the percentage is capped at
				// 100.
				long totalSize = partSize > 0 ? savedSize + partSize : 1048576;

				byte data[] = new byte[4096];
				// partCount is the number of bytes read from network.
				int partCount = 0;
				int nowProgress = 0;
				long lastTime = System.currentTimeMillis();
				while ((partCount = input.read(data)) > 0) {
					out.write(data, 0, partCount);
					savedSize += partCount;

					long nowTime = System.currentTimeMillis();
					// Progress is reported at most once per second, not once per 4096-byte chunk.
					if (nowTime - lastTime > 1000) {
						// Saving 512000 of 1024000 bytes gives 50.
						nowProgress = (int) (100 * savedSize / totalSize);
						listener.onProgress(Math.min(nowProgress, 100), savedSize, totalSize);
						lastTime = nowTime;
					}

					// Cancelling is checked after each chunk is written, so the bytes read so far
					// stay in the temp file.
					if (listener.isCancelled()) {
						error = DownloadListener.EC_CANCEL;
						break;
					}
				}

				int progress = (int) (savedSize * 100 / totalSize);
				// The final report passes the total as the downloaded amount, even after a cancel.
				listener.onProgress(Math.min(progress, 100), totalSize, totalSize);
			} catch (IOException e) {
				e.printStackTrace();
				error = DownloadListener.EC_ERROR_IO;
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Clear the downloading record
		AppUtils.clearRecord(destTempFileName);

		if (error != DownloadListener.EC_NONE) {
			// If there is something wrong during downloading file then stop
			// it.
			listener.onFinished(error);
		} else {
			// Rename the file
			tempFile.renameTo(destFile);
			// Remove the tmp record
			AppUtils.removeRecord(destTempFileName);
			listener.onFinished(DownloadListener.EC_NONE);
		}
	}

	/**
	 * 下载监听器
	 */
	public interface DownloadListener {
		/**
		 * 无错误
		 */
		int EC_NONE = 0;
		/**
		 * 用户取消下载
		 */
		int EC_CANCEL = 2;
		/**
		 * 网络问题
		 */
		int EC_ERROR_CONNECTION = 4;
		/**
		 * 错误的下载链接
		 */
		int EC_ERROR_URL = 6;
		/**
		 * 无法打开连接
		 */
		int EC_ERROR_OPEN_CONNECTION = 7;
		/**
		 * 错误的存储
		 */
		int EC_ERROR_IO = 8;

		/**
		 * 下载开始
		 */
		void onStart();

		/**
		 * 连接成功
		 */
		void onConnected();

		/**
		 * 下载进度
		 * 
		 * @param percentage
		 *            进度百分比 0 ~ 100
		 * @param downloaded
		 *            已下载大小
		 * @param total
		 *            总文件大小
		 */
		void onProgress(int percentage, long downloaded, long total);

		/**
		 * 下载完成/错误
		 * 
		 * @param eCode
		 *            错误码
		 */
		void onFinished(int eCode);

		/**
		 * 查询是否关闭下载
		 * 
		 * @return
		 */
		boolean isCancelled();
	}
}
