/*
 * Lists the APKs in the recycle bin folder and lets the user select entries to restore to their
 * former system path as root, or to delete. Scanning and restoring run on plain threads and post
 * their results back with runOnUiThread. load shows the loading view, scans, then fills the
 * adapter and shows either the list or the empty view. A restore moves each APK to the path read
 * from its .source file, deletes that file and sets the RESTORED preference for the package. Both
 * restore and delete end by loading the list again.
 */
package com.bratebex.manager.move.app.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ads.AdsBase;
import com.bratebex.manager.move.app.ads.GdtAds;
import com.bratebex.manager.move.app.cache.CacheDirUtils;
import com.bratebex.manager.move.app.model.AppInfo;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.root.RootUtils;
import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.bratebex.manager.move.app.util.AnalyticsHelper;
import com.bratebex.manager.move.app.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The system apps that SystemAppFragment removed: each is pkg.apk in the recycle bin folder, with
 * the path it came from beside it in pkg.apk.source.
 */
public class RecycleBinActivity extends FragmentActivity {
    private static final String TAG = RecycleBinActivity.class.getSimpleName();
    /**
     * Prefix of the preference that marks a package as just restored.
     */
    public static final String RESTORED = "system_app_restored_";
    /**
     * Suffix of the file beside each APK that holds the path the APK was taken from.
     */
    public static final String SOURCE = ".source";

    private Context context;
    private final AdsBase ads = new GdtAds();
    private RecycleBinAdapter adapter;
    private ListView listView;
    private View loadingView;
    private View emptyView;
    private Button selectButton;

    public static String getRecycleBinDir(Context context) {
        // getParent drops the download folder's last part, so the bin sits beside it: with the
        // default folders the result ends in /jumobile/recycle_bin/.
        return new File(CacheDirUtils.getDownloadDir(context)).getParent() + "/recycle_bin/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        AnalyticsHelper.getInstance(context).trackStart(TAG);
        setContentView(R.layout.activity_recycle_bin);

        ((ActionBar) findViewById(R.id.action_bar)).left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        adapter = new RecycleBinAdapter(context);
        // Starts with an empty list, so the adapter has data before the scan fills it.
        adapter.setApps(new ArrayList<AppInfo>());
        listView = (ListView) findViewById(R.id.recycle_bin_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                AppInfo app = adapter.getApp(position);
                // Toggles the row in place and redraws without scanning again.
                app.selected = !app.selected;
                refresh();
            }
        });
        loadingView = findViewById(R.id.recycle_bin_loading);
        emptyView = findViewById(R.id.recycle_bin_empty);
        selectButton = (Button) findViewById(R.id.recycle_bin_btn_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects all rows unless all are already selected, in which case it clears them;
                // refresh then flips the button text.
                adapter.selectAll(!adapter.isAllSelected());
                refresh();
            }
        });
        findViewById(R.id.recycle_bin_btn_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restore();
            }
        });
        findViewById(R.id.recycle_bin_btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        ads.bindActivity(this);
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        ads.release();
        super.onDestroy();
        AnalyticsHelper.getInstance(context).trackStop(TAG);
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // The button offers select none only while every row is selected.
        selectButton.setText(adapter.isAllSelected() ? R.string.system_app_select_none
                : R.string.system_app_select_all);
    }

    private void load() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // The scan reads storage and parses APKs, so it runs off the UI thread, and views change
        // only in the posted runnable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppInfo> apps = scan();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setApps(apps);
                        refresh();
                        loadingView.setVisibility(View.GONE);
                        listView.setVisibility(apps.isEmpty() ? View.GONE : View.VISIBLE);
                        emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    private ArrayList<AppInfo> scan() {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        // listFiles gives null when the folder is missing or unreadable, which counts as an empty
        // bin.
        File[] files = new File(getRecycleBinDir(context)).listFiles();
        if (files == null) {
            return apps;
        }
        // Sorting by path gives a stable order, and each id is the app's position in this list.
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".apk")) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.id = apps.size();
            app.path = file.getPath();
            app.size = file.length();
            // The file name serves as the label until the APK can be parsed.
            app.label = file.getName();
            PackageInfo info = getPackageManager().getPackageArchiveInfo(app.path, 0);
            if (info != null) {
                // loadLabel reads resources from the application's source paths, so both are
                // pointed at the archive file first.
                info.applicationInfo.sourceDir = app.path;
                info.applicationInfo.publicSourceDir = app.path;
                app.label = info.applicationInfo.loadLabel(getPackageManager()).toString();
            }
            apps.add(app);
        }
        return apps;
    }

    /**
     * Moves each selected APK back where it came from as root.
     */
    private void restore() {
        final ArrayList<AppInfo> apps = adapter.getSelectedApps();
        // With nothing selected, only a toast is shown.
        if (apps.isEmpty()) {
            AppUtils.showToast(context, R.string.recycle_bin_none_selected);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int restored = 0;
                for (AppInfo app : apps) {
                    // The former path comes from AppUtils.getObject on the .source file, and an
                    // app with no readable path is skipped.
                    String source = (String) AppUtils.getObject(app.path + SOURCE);
                    // Remounts /system writable, moves the APK back and sets mode 644 in one root
                    // shell. RootUtils.run gives null when su is refused or the last command,
                    // chmod, fails.
                    if (source != null && RootUtils.run("mount -o remount,rw /system",
                            "mv '" + app.path + "' '" + source + "'", "chmod 644 '" + source + "'") != null) {
                        new File(app.path + SOURCE).delete();
                        String name = new File(app.path).getName();
                        // Drops the four characters of .apk, so pkg.apk sets
                        // system_app_restored_pkg to true.
                        PrefsHelper.putBoolean(context, RESTORED + name.substring(0, name.length() - 4), true);
                        restored++;
                    }
                }
                // Counts only apps whose move succeeded: with 3 selected and one lacking its
                // .source file, the count is 2.
                final String message = getString(R.string.recycle_bin_restored, restored);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(context, message);
                        // Reloading shows the loading view again and rescans, so restored entries
                        // leave the list.
                        load();
                    }
                });
            }
        }).start();
    }

    private void confirmDelete() {
        final ArrayList<AppInfo> apps = adapter.getSelectedApps();
        if (apps.isEmpty()) {
            AppUtils.showToast(context, R.string.recycle_bin_none_selected);
            return;
        }
        // The dialog text carries how many apps will be deleted.
        final ConfirmDialog dialog = new ConfirmDialog(this,
                getString(R.string.recycle_bin_delete_confirm, apps.size()));
        dialog.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes each APK and its .source file on the UI thread, without root, then
                // rescans.
                for (AppInfo app : apps) {
                    new File(app.path).delete();
                    new File(app.path + SOURCE).delete();
                }
                load();
            }
        });
        dialog.show();
    }
}
