/*
 * Shows one CpaData entry's icon and, on tap, launches the app if it is installed, installs the
 * APK if it is already downloaded, or queues a download through a bound download service. The
 * calls must come in order: onAttach sets appContext before onCreate binds the service with it,
 * and setCpaInfo must run before onCreateView reads cpaInfo. downloadEntry is shared state:
 * setCpaInfo seeds it, the service query and each IDownloadClient callback replace it, and
 * onDestroy hands it back to the service before unbinding. Remote icons come through ImageLoader,
 * whose RefreshHandler listener reloads the icon when message 1 arrives.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.image.ImageLoader;
import com.bratebex.manager.move.app.model.CpaData;
import com.bratebex.manager.move.app.receiver.CpaReceiver;
import com.bratebex.manager.move.app.service.DownloadEntry;
import com.bratebex.manager.move.app.service.DownloadService;
import com.bratebex.manager.move.app.service.IDownloadClient;
import com.bratebex.manager.move.app.service.IDownloadService;
import com.bratebex.manager.move.app.util.AppUtils;

import java.io.InputStream;

public class CpaFragment extends VisibleFragment {
	private static final String tag = CpaFragment.class.getSimpleName();

	private ImageView iconView;

	Context appContext;
	private Handler handler = new Handler();
	CpaData cpaInfo;
	private ImageLoader imageLoader = null;
	/**
	 * Registered as an ImageLoader listener in onCreate and removed in onDestroy.
	 */
	final RefreshHandler uiHandler = new RefreshHandler();
	DownloadEntry downloadEntry;
	IDownloadService downloadService = null;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadService = IDownloadService.DownloadServiceStub
					.asInterface(service);

			try {
				// The service's copy replaces the local entry only when the query returns one;
				// otherwise the entry from setCpaInfo stays, and any failure is swallowed.
				DownloadEntry entry = downloadService.queryTask(downloadEntry,
						downloadCallback);
				if (entry != null) {
					downloadEntry = entry;
				}
			} catch (Exception e) {
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Once this is null, taps that would start a download do nothing.
			downloadService = null;

		}

	};
	/**
	 * Each callback replaces downloadEntry with the entry the service reports, so the
	 * downloaded-state check on tap sees the latest status.
	 */
	IDownloadClient downloadCallback = new IDownloadClient.Stub() {

		@Override
		public void onTaskAdded(DownloadEntry entry) throws RemoteException {
			downloadEntry = entry;
		}

		@Override
		public void onTaskStateChanged(DownloadEntry entry, int state)
				throws RemoteException {
			downloadEntry = entry;
		}

		@Override
		public void onTaskRemoved(DownloadEntry entry) throws RemoteException {
			downloadEntry = entry;
		}
	};

	public final void setCpaInfo(CpaData cpaInfo) {
		this.cpaInfo = cpaInfo;
		// Throws if cpaInfo is null, because the entry is derived from it right away.
		this.downloadEntry = this.cpaInfo.toDownloadEntry();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity.getApplicationContext();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadService.bind(appContext, serviceConnection);
		imageLoader = new ImageLoader(appContext);
		imageLoader.addListener(uiHandler);
	}

	private void loadIcon() {
		// When the loader has nothing yet, the view is left as it is; a later message 1 to
		// RefreshHandler calls this method again.
		Drawable drawable = this.imageLoader.load(this.cpaInfo.iconUrl);
		if (drawable != null)
			this.iconView.setImageDrawable(drawable);
	}

	@Override
	public void onDestroy() {
		try {
			// The current entry is passed back before unbinding, while the service reference is
			// still usable.
			if ((downloadService != null) && (downloadEntry != null)) {
				downloadService.updateTask(downloadEntry, downloadCallback);
			}
		} catch (Exception e) {
		}

		DownloadService.unbind(appContext, serviceConnection);
		this.imageLoader.removeListener(uiHandler);

		super.onDestroy();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_cpa, container, false);
		this.iconView = ((ImageView) view.findViewById(R.id.icon));

		// Any URL starting with "http", including "https", goes through the image loader; anything
		// else is opened as an asset path.
		if (this.cpaInfo.iconUrl.startsWith("http")) {
			loadIcon();
		} else {
			try {
				InputStream ims = getResources().getAssets().open(
						cpaInfo.iconUrl);
				iconView.setImageDrawable(Drawable.createFromStream(ims, null));
				// The stream is closed only on success; on failure the error is logged and the
				// icon is left unset.
				ims.close();
			} catch (Exception ex) {
				Log.d(tag, "load img faild");
			}
		}

		// 监听图标
		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checked in this order, so an installed app is launched even when a downloaded
				// APK also exists.
				if (AppUtils.isInstalled(appContext, cpaInfo.packageName)) {
					AppUtils.launchApp(appContext, cpaInfo.packageName);
				} else if (downloadEntry.status == DownloadEntry.DOWNLOAD_STATE_DOWNLOADED) {
					// 已下载
					AppUtils.installApk(appContext, downloadEntry.filePath);
				} else if (downloadService != null) {
					try {
						// The task id returned by the service is stored on the shared entry.
						downloadEntry.taskId = downloadService.addTaskWithListener(
								downloadEntry, downloadCallback);

						// CpaData is written to a parcel and marshalled to bytes so CpaReceiver
						// gets it as a byte-array extra; the parcel is recycled once the bytes are
						// taken.
						Parcel parcel = Parcel.obtain();
						cpaInfo.writeToParcel(parcel);
						parcel.setDataPosition(0);

						Intent intent = new Intent(appContext, CpaReceiver.class);
						intent.putExtra("extra_cpa_data", parcel.marshall());
						parcel.recycle();
						// Both calls get a broadcast PendingIntent for CpaReceiver carrying the
						// marshalled CpaData, with request code 0.
						downloadService.addTaskWithOptions(downloadEntry, true,
								cpaInfo.appName, PendingIntent.getBroadcast(
										appContext, 0, intent, 0));
						downloadService.addTaskWithIntent(downloadEntry,
								PendingIntent.getBroadcast(appContext, 0,
										intent, 0));

						AppUtils.showToast(
								appContext,
								getString(R.string.download_service_state_downloading,
										cpaInfo.appName));
					} catch (RemoteException ex) {
						// A failed remote call skips the calls after it and shows a failure toast
						// instead of the downloading one.
						AppUtils.showToast(appContext, R.string.download_service_state_failed);
					}
				}
			}
		});

		// If the fragment was marked visible before its view existed, markVisible runs again now
		// that the view is ready.
		viewCreated = true;
		if (visible) {
			markVisible();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		this.viewCreated = false;
		super.onDestroyView();
	}

	@Override
	public final void markVisible() {
		super.markVisible();
		if (this.viewCreated)
			return;
	}

	@Override
	public final void markHidden() {
		super.markHidden();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The Handler is created with no Looper argument, so it uses the looper of the thread that
	 * builds the fragment; message 1 reloads the icon and any other code is ignored.
	 */
	final class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadIcon();
				break;
			}
		}
	}
}
