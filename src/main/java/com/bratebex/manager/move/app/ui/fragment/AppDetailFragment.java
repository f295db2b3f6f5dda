/*
 * Lists the user's apps as AppScanner reports them through a main-thread Handler. Selected apps
 * can be copied into the backup folder kept by CacheDirUtils or uninstalled one after another. The
 * loader field both marks the current scan and cancels older ones: each loadApps replaces it, and
 * a Loader that no longer matches stops being wanted and drops its result. Backups run on a plain
 * thread that posts progress and a final message to the main thread. The dialogs call backup,
 * uninstall and the adapter.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ads.AdsBase;
import com.bratebex.manager.move.app.ads.GdtAds;
import com.bratebex.manager.move.app.cache.CacheDirUtils;
import com.bratebex.manager.move.app.download.AppScanner;
import com.bratebex.manager.move.app.model.AppItem;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.ui.activity.DirectoryChooserActivity;
import com.bratebex.manager.move.app.ui.activity.UserAppAdapter;
import com.bratebex.manager.move.app.ui.dialog.BaseDialog;
import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;
import com.bratebex.manager.move.app.ui.dialog.ProgressDialog;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.bratebex.manager.move.app.ui.widget.LoadingAnimView;
import com.bratebex.manager.move.app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The user's apps, found by AppScanner: select, back up into the backup folder and uninstall.
 */
public class AppDetailFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Request codes that onActivityResult uses to tell the uninstall chain from the folder
     * chooser.
     */
    private static final int REQUEST_UNINSTALL = 1;
    private static final int REQUEST_DIRECTORY = 2;

    Context context;
    AdsBase ads = new GdtAds();
    UserAppAdapter adapter;
    private LoadingAnimView loadingView;
    /**
     * volatile because the scanner checks it through isCancelled from its own thread.
     */
    volatile Loader loader;
    /**
     * Apps still to uninstall, taken from the front.
     */
    private final ArrayList<AppItem> uninstallQueue = new ArrayList<AppItem>();

    public final void init() {
        // Nulling loader makes any running scan report itself cancelled.
        loader = null;
        uninstallQueue.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_app, container, false);

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.left.setOnClickListener(new AppDetailFragment$1(this));
        actionBar.addButton(R.drawable.user_app_ic_options, this);
        actionBar.addButton(R.drawable.user_app_ic_more, new AppDetailFragment$2(this));

        View hintBar = view.findViewById(R.id.hint_bar);
        if (!PrefsHelper.getBoolean(context, "user_app_show_long_press_hint", true)) {
            hintBar.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_close_hint).setOnClickListener(new AppDetailFragment$3(this, hintBar));

        loadingView = (LoadingAnimView) view.findViewById(R.id.loading_view);
        adapter = new UserAppAdapter(context);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        ads.bindFragment(this, view);
        // Every new view starts a fresh scan.
        loadApps();
        return view;
    }

    @Override
    public void onDestroy() {
        // Nulling loader before the fragment goes cancels a running scan and keeps handleMessage
        // away from the views.
        loader = null;
        ads.release();
        super.onDestroy();
    }

    final void loadApps() {
        // Needs onCreateView to have run first, because loadingView is set there.
        loadingView.setVisibility(View.VISIBLE);
        loader = new Loader();
        new AppScanner(context, loader).start();
    }

    public final boolean handleBackPressed() {
        // adapter is null until the view is created, so back passes through.
        if (adapter == null || adapter.getSelectedCount() == 0) {
            return false;
        }
        adapter.selectAll(false);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancel, moves on to the next uninstall.
        if (requestCode == REQUEST_UNINSTALL) {
            uninstallNext();
        } else if (requestCode == REQUEST_DIRECTORY && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("extra_directory") != null) {
            // The chosen folder is stored, then the apps are scanned again.
            CacheDirUtils.setAppCacheDir(context, data.getStringExtra("extra_directory"));
            loadApps();
        }
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        // The fragment itself listens only to the options button added in onCreateView.
        if (activity != null && !activity.isFinishing()) {
            new OptionsDialog(activity).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem app = adapter.getApp(position);
        if (app != null) {
            app.selected = !app.selected;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem app = adapter.getApp(position);
        Activity activity = getActivity();
        if (app != null && activity != null && !activity.isFinishing()) {
            new MenuDialog(activity, app).show();
        }
        return true;
    }

    final void backup(ArrayList<AppItem> apps) {
        if (apps.isEmpty()) {
            AppUtils.showToast(context, R.string.user_app_none_selected);
        } else {
            // Backup's constructor runs here on the calling thread, so any progress dialog shows
            // before copying starts.
            new Thread(new Backup(apps)).start();
        }
    }

    final void uninstall(ArrayList<AppItem> apps) {
        if (apps.isEmpty()) {
            AppUtils.showToast(context, R.string.user_app_none_selected);
        } else {
            uninstallQueue.clear();
            uninstallQueue.addAll(apps);
            uninstallNext();
        }
    }

    private void uninstallNext() {
        Activity activity = getActivity();
        // With two apps: the first uninstall screen opens, the second opens on its result, and the
        // list is rescanned on the second result. If the activity is gone, the rest of the queue
        // is dropped.
        if (uninstallQueue.isEmpty() || activity == null) {
            uninstallQueue.clear();
            loadApps();
        } else {
            Uri uri = Uri.fromParts("package", uninstallQueue.remove(0).appInfo.packageName, null);
            activity.startActivityForResult(new Intent(Intent.ACTION_DELETE, uri), REQUEST_UNINSTALL);
        }
    }

    /**
     * Inflates the shared actions layout and makes the listed rows visible. Those rows and the
     * right button share one listener, and the left button is hidden.
     */
    final void showActions(BaseDialog dialog, View.OnClickListener listener, int... rowIds) {
        View view = dialog.inflateContent(R.layout.dialog_user_app_actions);
        for (int id : rowIds) {
            view.findViewById(id).setVisibility(View.VISIBLE);
            view.findViewById(id).setOnClickListener(listener);
        }
        dialog.leftButton.setVisibility(View.GONE);
        dialog.rightButton.setOnClickListener(listener);
    }

    /**
     * Returns true only after the whole file is written and both streams are closed. Any exception
     * deletes the partial target and returns false.
     */
    static boolean copy(File from, File to) {
        try {
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the file, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            to.delete();
            return false;
        }
    }

    /**
     * Gathers what AppScanner finds on its thread and hands the list to the adapter on the main
     * thread; a later load or onDestroy cancels it.
     */
    final class Loader extends Handler implements AppScanner.ScanListener {
        /**
         * Filled on the scanner's thread and read on the main thread once onFinished's message
         * arrives.
         */
        private final ArrayList<AppItem> apps = new ArrayList<AppItem>();

        Loader() {
            super(Looper.getMainLooper());
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onAppFound(AppItem app) {
            apps.add(app);
        }

        @Override
        public void onFinished(int state) {
            // The finish state becomes the message's what; handleMessage does not read it.
            sendEmptyMessage(state);
        }

        @Override
        public boolean isCancelled() {
            // A newer load, init or onDestroy changes loader, and the scanner sees that as a
            // cancel.
            return loader != this;
        }

        @Override
        public void handleMessage(Message message) {
            // A result from a replaced or cancelled scan is dropped.
            if (loader == this) {
                loadingView.setVisibility(View.GONE);
                adapter.setApps(apps);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies each APK into the backup folder, with a ProgressDialog when there are several.
     */
    final class Backup extends Handler implements Runnable, ProgressDialog.Canceller {
        private final ArrayList<AppItem> apps;
        /**
         * Apps whose copy succeeded. They are flagged backedUp only on the main thread at the end.
         */
        private final ArrayList<AppItem> saved = new ArrayList<AppItem>();
        private ProgressDialog dialog;
        /**
         * volatile because it is set on the main thread and read by the copy loop.
         */
        private volatile boolean cancelled;

        Backup(ArrayList<AppItem> apps) {
            super(Looper.getMainLooper());
            this.apps = apps;
            Activity activity = getActivity();
            // The progress dialog appears only for more than one app while the activity is alive.
            // A single backup shows only the final toast.
            if (apps.size() > 1 && activity != null && !activity.isFinishing()) {
                dialog = new ProgressDialog(activity);
                dialog.setTitle(R.string.user_app_backup);
                dialog.setCanceller(this);
                dialog.show();
            }
        }

        @Override
        public boolean isCancelled() {
            cancelled = true;
            return true;
        }

        @Override
        public void run() {
            // The folder is read fresh for each run and created if it is missing.
            File dir = new File(CacheDirUtils.getAppCacheDir(context));
            dir.mkdirs();
            for (int i = 0; i < apps.size() && !cancelled; i++) {
                AppItem app = apps.get(i);
                // what 0 carries the index in arg1 and the app in obj, and what 1 marks the end.
                // The index is sent before its copy starts, so the second of 5 apps shows 1 of 5.
                sendMessage(obtainMessage(0, i, 0, app));
                // Copies the installed APK at sourceDir to a file named by getFileName inside the
                // backup folder.
                if (copy(new File(app.appInfo.sourceDir), new File(dir, app.getFileName(context)))) {
                    saved.add(app);
                }
            }
            sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                if (dialog != null) {
                    dialog.setMessage(context.getString(R.string.user_app_backing_up, ((AppItem) message.obj).name));
                    dialog.updateProgress(message.arg1, apps.size());
                }
                return;
            }
            // The end message: flag the saved apps, close the dialog and redraw.
            for (AppItem app : saved) {
                app.backedUp = true;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            adapter.notifyDataSetChanged();
            // The toast reports the saved and total counts, for example 3 and 4 when one copy
            // failed or the run was cancelled.
            AppUtils.showToast(context, context.getString(R.string.user_app_backup_result, saved.size(), apps.size()));
        }
    }

    public final class MoreDialog extends BaseDialog implements View.OnClickListener {
        public MoreDialog(Context context) {
            super(context);
            setTitle(R.string.user_app_more);
            showActions(this, this, R.id.user_app_select_all, R.id.user_app_backup, R.id.user_app_uninstall);
            // When everything is selected the first row reads as select-none, and the same row
            // then clears the selection.
            if (adapter.isAllSelected()) {
                ((TextView) findViewById(R.id.user_app_select_all)).setText(R.string.user_app_select_none);
            }
        }

        @Override
        public void onClick(View view) {
            // Closes first, then acts on the whole current selection.
            dismiss();
            switch (view.getId()) {
            case R.id.user_app_select_all:
                adapter.selectAll(!adapter.isAllSelected());
                adapter.notifyDataSetChanged();
                break;
            case R.id.user_app_backup:
                backup(adapter.getSelectedApps());
                break;
            case R.id.user_app_uninstall:
                uninstall(adapter.getSelectedApps());
                break;
            default:
                break;
            }
        }
    }

    public final class MenuDialog extends BaseDialog implements View.OnClickListener {
        final AppDetailFragment fragment = AppDetailFragment.this;
        private final AppItem app;

        public MenuDialog(Context context, AppItem app) {
            super(context);
            this.app = app;
            titleText.setText(app.name);
            showActions(this, this, R.id.user_app_open, R.id.user_app_backup, R.id.user_app_uninstall,
                    R.id.user_app_details);
            setOnDismissListener(new MenuDialog$2(this));
        }

        @Override
        public void onClick(View view) {
            dismiss();
            // Each action works on a one-app list, so backup and uninstall reuse the batch paths.
            ArrayList<AppItem> apps = new ArrayList<AppItem>();
            apps.add(app);
            switch (view.getId()) {
            case R.id.user_app_open:
                AppUtils.launchApp(context, app.appInfo.packageName);
                break;
            case R.id.user_app_backup:
                backup(apps);
                break;
            case R.id.user_app_uninstall:
                uninstall(apps);
                break;
            case R.id.user_app_details:
                // Opening the details first asks the user to confirm.
                ConfirmDialog dialog = new ConfirmDialog(context,
                        context.getString(R.string.user_app_details_confirm, app.name));
                dialog.leftButton.setOnClickListener(new AppDetailFragment$7(fragment, dialog, app));
                dialog.show();
                break;
            default:
                break;
            }
        }
    }

    public final class OptionsDialog extends BaseDialog implements View.OnClickListener {
        final AppDetailFragment fragment = AppDetailFragment.this;
        private final CheckBox[] boxes = new CheckBox[3];

        public OptionsDialog(Context context) {
            super(context);
            setTitle(R.string.user_app_options);
            View view = inflateContent(R.layout.dialog_user_app_options);
            // The same bit layout as the APK list options: box i uses bit 2 << i.
            int extra = PrefsHelper.getInt(fragment.context, "user_app_extra_info", 0);
            int[] ids = {R.id.user_app_show_time, R.id.user_app_show_package, R.id.user_app_show_path};
            for (int i = 0; i < boxes.length; i++) {
                boxes[i] = (CheckBox) view.findViewById(ids[i]);
                boxes[i].setChecked((extra & (2 << i)) != 0);
            }
            ((TextView) view.findViewById(R.id.user_app_backup_path))
                    .setText(CacheDirUtils.getAppCacheDir(fragment.context));
            view.findViewById(R.id.user_app_change_dir).setOnClickListener(this);
            // A click whose id is btn_left saves the boxes, and change_dir opens the folder
            // chooser. Any other click only closes the dialog.
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            setOnDismissListener(new OptionsDialog$1(this));
        }

        @Override
        public void onClick(View view) {
            dismiss();
            Activity activity = getActivity();
            if (view.getId() == R.id.btn_left) {
                int extra = 0;
                for (int i = 0; i < boxes.length; i++) {
                    // With only the package box checked, extra becomes 2 << 1 = 4.
                    extra |= boxes[i].isChecked() ? 2 << i : 0;
                }
                PrefsHelper.putInt(fragment.context, "user_app_extra_info", extra);
                adapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.user_app_change_dir && activity != null) {
                // The chosen folder comes back through onActivityResult under REQUEST_DIRECTORY.
                activity.startActivityForResult(new Intent(activity, DirectoryChooserActivity.class),
                        REQUEST_DIRECTORY);
            }
        }
    }
}
