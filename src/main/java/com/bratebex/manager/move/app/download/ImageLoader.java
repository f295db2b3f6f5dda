/*
 * Background worker that keeps asking an ImageQueue for an image URL and hands back a Drawable for
 * each one, stopping once the queue returns null or the cancelled flag is set. Each URL is looked
 * up by its file name, first among bundled assets under cache/images, then in a cache directory on
 * external storage, and only then downloaded. Downloads go to a .tmp file beside the cache path,
 * resume from its length, and are renamed into the cache when they finish. A URL that cannot be
 * loaded is dropped without any callback.
 */
package com.bratebex.manager.move.app.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.bratebex.manager.move.app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ImageLoader extends Thread {
	/**
	 * Checked only after a URL has been taken, so a cancel lets the current image finish, and the
	 * URL taken next is dropped.
	 */
	boolean cancelled = false;
	private String currentUrl;
	private final Context context;
	private final ImageQueue queue;

	public ImageLoader(Context ctx, ImageQueue queue) {
		context = ctx;
		this.queue = queue;
	}

	public final void run() {
		super.run();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		if (queue == null)
			return;

		while (true) {
			currentUrl = queue.nextUrl(this);

			if (currentUrl == null) {
				queue.onLoaderDone(this);
				return;
			}

			if (cancelled) {
				queue.onLoaderDone(this);
				return;
			}

			try {
				InputStream asset = context.getAssets().open("cache/images/" + AppUtils.getFileName(currentUrl));
				if (asset != null) {
					Drawable d = Drawable.createFromStream(asset, null);
					if (d != null) {
						asset.close();
						queue.onImageLoaded(currentUrl, d);
						continue;
					}
				}

			} catch (Exception e) {
				// asset not exists,do nothing
			}
			// Reached when no asset exists or the asset could not be decoded; a cached file that
			// fails to decode falls through and is downloaded again over its own path.
			String path = Environment.getExternalStorageDirectory().getPath() + "/jumobile/cache/images/" + AppUtils.getFileName(currentUrl);
			File file = new File(path);
			if (file.exists()) {
				Drawable drawable = Drawable.createFromPath(path);
				if (drawable != null) {
					queue.onImageLoaded(currentUrl, drawable);
					continue;
				}
			}

			File parentFile = file.getParentFile();
			// 确保上级目录存在
			if (!parentFile.exists()) {
				boolean ok = parentFile.mkdirs();
				if (!ok) {
					continue;
				}
			}

			URL remoteURL = null;
			HttpURLConnection urlConnection = null;
			String url = currentUrl;
			try {
				remoteURL = new URL(url);
			} catch (MalformedURLException e) {
				continue;
			}

			try {
				urlConnection = (HttpURLConnection) remoteURL.openConnection();
			} catch (IOException e) {
				continue;
			}

			String destTempFileName = path + ".tmp";
			File tempFile = new File(destTempFileName);

			// If there is a temp file then continue downloading from its end
			long buffer = 0;	// current downloaded file size
			// Bytes left in the .tmp file by an interrupted download set the resume offset; a
			// 500-byte file makes the request ask for bytes=500-.
			if (tempFile.exists()) {
				buffer = tempFile.length();
			}

			if (buffer > 0) {
				urlConnection.setRequestProperty("User-Agent", "NetFox");
				String Range = "bytes=" + buffer + "-";
				urlConnection.setRequestProperty("RANGE", Range);
			}

			urlConnection.setRequestProperty("Keep-Alive", "300");
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);

			try {
				urlConnection.connect();
			} catch (IOException e) {
				urlConnection.disconnect();
				continue;
			}

			int result = 0;
			InputStream input = null;
			RandomAccessFile out = null;
			try {
				input = urlConnection.getInputStream();
				out = new RandomAccessFile(tempFile, "rw");
				// A server that ignores the range sends the whole image, which replaces the old bytes.
				if (buffer > 0 && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					buffer = 0;
					out.setLength(0);
				}
				out.seek(buffer);
				byte data[] = new byte[1024];
				// partCount is the number of bytes read from network.
				int partCount = 0;
				while ((partCount = input.read(data)) > 0) {
					out.write(data, 0, partCount);
				}

			} catch (Exception e) {
				// Any nonzero result skips the rename, so the .tmp file stays and a later request
				// for the same URL resumes from its end.
				result = 8;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			if (result == 0) {
				// Clear the downloading record
				AppUtils.clearRecord(destTempFileName);
				// Rename the file
				tempFile.renameTo(new File(path));

				// If the finished file does not decode, no callback is made for this URL.
				Drawable d = Drawable.createFromPath(path);
				if (d != null) {
					queue.onImageLoaded(currentUrl, d);
				}
			}
		}
	}

	/**
	 * Called only from the loader thread: nextUrl once per loop pass, onImageLoaded once per
	 * decoded image, and onLoaderDone once just before run returns.
	 */
	public interface ImageQueue {

		String nextUrl(ImageLoader imageLoader);

		void onLoaderDone(ImageLoader imageLoader);
		
		void onImageLoaded(String url, Drawable drawable);
	}
}
