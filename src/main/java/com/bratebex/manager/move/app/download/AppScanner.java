/*
 * Scans installed packages on a background thread and reports each enabled non-system or updated
 * system app to a ScanListener, skipping the package returned by AppUtils.getSelfPackageName and
 * any app whose AppItem.isAvailable returns false. Callbacks arrive on the scanning thread:
 * onStart, then onAppFound for each kept app, then onFinished with 0 when the list is done, 1 on
 * cancellation or 2 when the package list is null. A found app gets backedUp set when the cache
 * directory holds a file with its file name and exactly its size.
 */
package com.bratebex.manager.move.app.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.bratebex.manager.move.app.cache.CacheDirUtils;
import com.bratebex.manager.move.app.model.AppItem;
import com.bratebex.manager.move.app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppScanner extends Thread
{
	private static final String TAG = AppScanner.class.getSimpleName();

	private final Context context;

	public AppScanner(Context context, ScanListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		super.run();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		listener.onStart();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> infos = pm.getInstalledApplications(0);

		if(null == infos) {
			listener.onFinished(2);
			return;
		}

		List<String> exludePacks = new ArrayList<>();
		String self = AppUtils.getSelfPackageName(context);
		if (null != self)
		{
			exludePacks.add(self);
		}

		AppItem app;
		File cacheDir = new File(CacheDirUtils.getAppCacheDir(context));
		for (ApplicationInfo info : infos)
		{
			// Cancellation is polled once per package, before any work on it, so a cancel takes
			// effect at the next app.
			if (listener.isCancelled())
			{
				listener.onFinished(1);
				return;
			}

			if (exludePacks.contains(info.packageName) || !shouldScan(info))
			{
				continue;
			}

			app = new AppItem(info);
			if (!app.isAvailable(context))
			{
				continue;
			}

			// Mark the app as already saved when a cached file of the same size exists
			File file = new File(cacheDir.toString() + "/" + app.getFileName(context));
			if (file.exists())
			{
				try
				{
					if (file.length() == app.size)
					{
						app.backedUp = true;
					}
				}
				catch (Exception e)
				{
				}
			}

			listener.onAppFound(app);
		}
		listener.onFinished(0);
	}

	// Enabled apps that are either updated system apps or not system apps at all
	public static boolean shouldScan(ApplicationInfo info)
	{
		return info.enabled && (((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) || ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0));
	}

 
	/**
	 * The null initializer runs before the constructor body despite its position, so the listener
	 * set in the constructor is kept.
	 */
	private ScanListener listener = null;

	public interface ScanListener
	{
		void onStart();

		void onAppFound(AppItem info);

		void onFinished(int state);

		boolean isCancelled();
	}
}
