/*
 * Lists the system apps and, with root, moves the chosen APK files into a recycle bin. init builds
 * a main-looper handler when the fragment first attaches; message 1 brings a scanned list and
 * message 2 shows the root hint. onResume calls loadApps every time, so the list is rescanned
 * after each return. scanApps gives each app a type from its persistent flag, its platform
 * signature, a text table and a restored flag. UninstallTask reads those types to flag core apps,
 * then moves the files with a root shell on a background thread. Selection lives in each
 * SystemAppInfo's selected field and is read back through the adapter.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ads.AdsBase;
import com.bratebex.manager.move.app.ads.GdtAds;
import com.bratebex.manager.move.app.model.SystemAppInfo;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.root.RootUtils;
import com.bratebex.manager.move.app.ui.activity.RecycleBinActivity;
import com.bratebex.manager.move.app.ui.dialog.BaseDialog;
import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;
import com.bratebex.manager.move.app.ui.dialog.ProgressDialog;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.bratebex.manager.move.app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The system apps, which root moves into the recycle bin.
 */
public class SystemAppFragment extends VisibleFragment {
    private static final String TAG = SystemAppFragment.class.getSimpleName();
    /**
     * The time, package and path bits of system_app_extra_info, in the same order as the
     * checkboxes in MoreOptionsDialog.
     */
    private static final int[] EXTRA_BITS = {0x02, 0x04, 0x08};

    Context context;
    Handler handler;
    AdsBase ads = new GdtAds();
    UninstallTask uninstallTask;
    private SystemAppAdapter adapter;
    private ListView listView;
    private View loadingView;

    public final void init() {
        // Binding to the main looper means messages from any worker thread update the views on the
        // UI thread, whichever thread calls init.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.setApps((ArrayList<SystemAppInfo>) msg.obj);
                        adapter.notifyDataSetChanged();
                        loadingView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        Activity activity = getActivity();
                        // The hint is skipped when the fragment is detached or its activity is
                        // finishing, so no dialog is shown on a window that is going away.
                        if (activity != null && !activity.isFinishing()) {
                            new RootHintDialog(SystemAppFragment.this, activity).dialog.show();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        // The handler is built only once and kept when the fragment attaches again.
        if (handler == null) {
            init();
        }
    }

    @Override
    public void onDestroy() {
        ads.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_app, container, false);

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.left.setOnClickListener(new SystemAppFragment$4(this));
        actionBar.addButton(R.drawable.system_app_ic_recycle_bin, new SystemAppFragment$5(this));
        actionBar.addButton(R.drawable.system_app_ic_more, new SystemAppFragment$6(this));

        View hintView = view.findViewById(R.id.system_app_hint);
        hintView.setVisibility(PrefsHelper.getBoolean(context, "system_app_show_long_press_hint", true)
                ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.system_app_hint_close).setOnClickListener(new SystemAppFragment$7(this, hintView));

        adapter = new SystemAppAdapter(context);
        // An empty list gives the adapter data before the first scan arrives.
        adapter.setApps(new ArrayList<SystemAppInfo>());
        listView = (ListView) view.findViewById(R.id.system_app_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                SystemAppInfo app = adapter.getApp(position);
                // A tap flips the flag on the item itself; the selection lives in the data, not in
                // the list view.
                app.selected = !app.selected;
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                Activity activity = getActivity();
                if (activity != null) {
                    new UninstallDialog(SystemAppFragment.this, activity, adapter.getApp(position)).dialog.show();
                }
                return true;
            }
        });
        loadingView = view.findViewById(R.id.system_app_loading);
        view.findViewById(R.id.system_app_btn_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUninstall();
            }
        });

        ads.bindFragment(this, view);
        new Thread(new SystemAppFragment$1(this)).start();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rescans, including the first one after onCreateView, which by then has
        // assigned loadingView and listView.
        loadApps();
    }

    private void loadApps() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(1, scanApps(context)).sendToTarget();
            }
        }).start();
    }

    /**
     * The system apps whose APK files are there, typed by how safe they are to remove.
     */
    private static ArrayList<SystemAppInfo> scanApps(Context context) {
        HashMap<String, Integer> types = new HashMap<String, Integer>();
        String text = AppUtils.readTextFile(context, "system_app_types.txt");
        // Each line is a package name and a number separated by whitespace, such as
        // "com.example.app 20" mapping to 20. Lines with any other number of parts are skipped,
        // and a missing file gives an empty table.
        for (String line : text == null ? new String[0] : text.split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2) {
                types.put(parts[0], Integer.valueOf(parts[1]));
            }
        }
        PackageManager pm = context.getPackageManager();
        ArrayList<SystemAppInfo> apps = new ArrayList<SystemAppInfo>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            SystemAppInfo app = new SystemAppInfo(info);
            // Non-system apps and apps that isAvailable rejects are left out.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || !app.isAvailable(context)) {
                continue;
            }
            String pkg = info.packageName;
            // The first matching rule wins: persistent or the android package gives 50, and the
            // platform signature gives 40. A platform-signed package listed as 60 skips the 40
            // rule and gets 60 from the table. A package marked as restored from the bin gives 0;
            // otherwise the type stays as the constructor set it.
            if ((info.flags & ApplicationInfo.FLAG_PERSISTENT) != 0 || "android".equals(pkg)) {
                app.type = 50;
            } else if (pm.checkSignatures("android", pkg) == PackageManager.SIGNATURE_MATCH
                    && !Integer.valueOf(60).equals(types.get(pkg))) {
                app.type = 40;
            } else if (types.containsKey(pkg)) {
                app.type = types.get(pkg);
            } else if (PrefsHelper.getBoolean(context, RecycleBinActivity.RESTORED + pkg, false)) {
                app.type = 0;
            }
            apps.add(app);
        }
        // Sorted by name ignoring case, so the order does not depend on the package manager's
        // order.
        Collections.sort(apps, new Comparator<SystemAppInfo>() {
            @Override
            public int compare(SystemAppInfo a, SystemAppInfo b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return apps;
    }

    private void confirmUninstall() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The task is built from the selection now, so the check below and any later run use the
        // same batch. It is kept in a field for the dialog's button listeners.
        uninstallTask = new UninstallTask(activity, adapter.getSelectedApps());
        String message;
        // Result 1 means nothing is selected and 2 means a core app is included. Only the message
        // changes; the dialog is shown in every case.
        switch (uninstallTask.getCheckResult()) {
            case 1:
                message = context.getString(R.string.system_app_uninstall_none);
                break;
            case 2:
                message = context.getString(R.string.system_app_uninstall_core);
                break;
            default:
                message = context.getString(R.string.system_app_uninstall_confirm,
                        adapter.getSelectedCount(), AppUtils.formatSize(adapter.getSelectedSize()));
                break;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, message);
        dialog.leftButton.setOnClickListener(new SystemAppFragment$9(this, dialog));
        dialog.rightButton.setOnClickListener(new SystemAppFragment$11(this, dialog));
        dialog.setOnKeyListener(new SystemAppFragment$10(this));
        dialog.show();
    }

    /**
     * Static and taking the fragment so the static nested dialogs can call it. It sets the flag on
     * every row and redraws once.
     */
    static void setAllChecked(SystemAppFragment fragment, boolean checked) {
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            fragment.adapter.getApp(i).selected = checked;
        }
        fragment.adapter.notifyDataSetChanged();
    }

    static void clearSelection(SystemAppFragment fragment) {
        setAllChecked(fragment, false);
    }

    /**
     * Clears a selection first; true when the back press was used so.
     */
    public final boolean handleBackPressed() {
        if (adapter == null || adapter.getSelectedCount() == 0) {
            return false;
        }
        clearSelection(this);
        return true;
    }

    /**
     * Moves each app's APK into the recycle bin as root, keeping where it came from beside it.
     */
    final class UninstallTask extends AsyncTask<Void, Integer, Integer> {
        private final Activity activity;
        private final ArrayList<SystemAppInfo> apps;
        private ProgressDialog progressDialog;

        UninstallTask(Activity activity, ArrayList<SystemAppInfo> apps) {
            this.activity = activity;
            this.apps = apps;
        }

        /**
         * 0 the apps may be removed, 1 there are none, 2 a core or never-delete app is among them.
         */
        int getCheckResult() {
            // The empty check comes first, so an empty batch returns 1 rather than 0.
            if (apps.isEmpty()) {
                return 1;
            }
            for (SystemAppInfo app : apps) {
                // Types 50 and 60 mark core or never-delete apps; a single one of them makes the
                // whole batch return 2.
                if (app.type == 50 || app.type == 60) {
                    return 2;
                }
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(R.string.system_app_btn_uninstall);
            progressDialog.setCanceller(new ProgressDialog.Canceller() {
                @Override
                public boolean isCancelled() {
                    // cancel(false) does not interrupt the running command; doInBackground checks
                    // isCancelled between apps.
                    return cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String bin = RecycleBinActivity.getRecycleBinDir(context);
            // mkdirs creates the bin and any missing parents; an existing directory is left as it
            // is.
            new File(bin).mkdirs();
            int removed = 0;
            for (int i = 0; i < apps.size() && !isCancelled(); i++) {
                publishProgress(i);
                ApplicationInfo info = apps.get(i).appInfo;
                // The path is joined by plain concatenation: a bin of "/d/" and the package "p"
                // give "/d/p.apk".
                String target = bin + info.packageName + ".apk";
                // /system is remounted read-write before the mv in the same root call. Any
                // non-null result counts the app as removed.
                if (RootUtils.run("mount -o remount,rw /system",
                        "mv '" + info.sourceDir + "' '" + target + "'") != null) {
                    // The original path is stored under the moved file's name plus SOURCE so the
                    // bin can put it back. The restored flag is cleared so that scanApps does not
                    // give the app type 0.
                    AppUtils.putObject(target + RecycleBinActivity.SOURCE, info.sourceDir);
                    PrefsHelper.putBoolean(context, RecycleBinActivity.RESTORED + info.packageName, false);
                    removed++;
                }
            }
            return removed;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the index published before each move; it picks the name and drives the
            // bar.
            progressDialog.setMessage(context.getString(R.string.system_app_uninstall_progress,
                    apps.get(values[0]).name));
            progressDialog.updateProgress(values[0], apps.size());
        }

        @Override
        protected void onPostExecute(Integer removed) {
            progressDialog.dismiss();
            AppUtils.showToast(context, context.getString(R.string.system_app_uninstall_done, removed));
            // Rescans so the list shows the files as they now stand.
            loadApps();
        }

        @Override
        protected void onCancelled(Integer removed) {
            // AsyncTask passes doInBackground's result here after a cancel, so a cancelled run
            // also dismisses the dialog, reports the count and rescans.
            onPostExecute(removed);
        }
    }

    /**
     * Asks to remove one app.
     */
    static final class UninstallDialog {
        final ConfirmDialog dialog;

        UninstallDialog(SystemAppFragment fragment, Activity activity, SystemAppInfo app) {
            ArrayList<SystemAppInfo> apps = new ArrayList<SystemAppInfo>();
            apps.add(app);
            // Replaces the fragment's uninstallTask with a one-app task, which the button
            // listeners of this dialog then use.
            fragment.uninstallTask = fragment.new UninstallTask(activity, apps);
            String message = activity.getString(R.string.system_app_uninstall_one, app.name);
            // A core or never-delete app gets the dialog with the extra warning text.
            dialog = fragment.uninstallTask.getCheckResult() == 2
                    ? new ConfirmDialog(activity, message, R.string.system_app_uninstall_warning)
                    : new ConfirmDialog(activity, message);
            dialog.leftButton.setOnClickListener(new SystemAppFragment$2(fragment, dialog));
            dialog.rightButton.setOnClickListener(new SystemAppFragment$8(fragment, dialog));
            dialog.setOnKeyListener(new SystemAppFragment$3(fragment));
            dialog.setOnDismissListener(new SystemAppFragment$UninstallDialog$2(this));
        }
    }

    /**
     * Tells that the phone gives no root access and leads to the RootHelperDialog.
     */
    static final class RootHintDialog {
        final ConfirmDialog dialog;

        RootHintDialog(SystemAppFragment fragment, Activity activity) {
            // A final local variable lets the button listener dismiss this dialog; the field is
            // assigned only at the end.
            final ConfirmDialog dialog = new ConfirmDialog(activity, R.string.system_app_root_hint);
            dialog.setTitle(R.string.system_app_root_hint_title);
            dialog.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new RootHelperDialog(fragment, activity).dialog.show();
                }
            });
            dialog.setOnDismissListener(new SystemAppFragment$RootHintDialog$2(this));
            this.dialog = dialog;
        }
    }

    /**
     * Offers to open a rooting app, or to download one.
     */
    static final class RootHelperDialog {
        final SystemAppFragment fragment;
        final ConfirmDialog dialog;

        RootHelperDialog(SystemAppFragment fragment, Activity activity) {
            this.fragment = fragment;
            dialog = new ConfirmDialog(activity, R.string.system_app_root_helper);
            dialog.setTitle(R.string.root_now_title);
            dialog.leftButton.setOnClickListener(new SystemAppFragment$RootHelperDialog$1(this, dialog));
        }
    }

    /**
     * The display options (time, package, path) and select all / none.
     */
    final class MoreOptionsDialog extends BaseDialog {
        /**
         * One box per EXTRA_BITS entry, matched by index with the ids array below.
         */
        private final CheckBox[] boxes = new CheckBox[3];

        MoreOptionsDialog(Context activity) {
            super(activity);
            setTitle(R.string.system_app_more_title);
            View view = inflateContent(R.layout.dialog_system_app_more);
            int[] ids = {R.id.system_app_more_time, R.id.system_app_more_package, R.id.system_app_more_path};
            int extraInfo = PrefsHelper.getInt(context, "system_app_extra_info", 0);
            for (int i = 0; i < boxes.length; i++) {
                boxes[i] = (CheckBox) view.findViewById(ids[i]);
                boxes[i].setChecked((extraInfo & EXTRA_BITS[i]) != 0);
            }
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilt from zero, so only these three bits are stored; with time and path
                    // checked, the value is 2 | 8 = 10.
                    int value = 0;
                    for (int i = 0; i < boxes.length; i++) {
                        value |= boxes[i].isChecked() ? EXTRA_BITS[i] : 0;
                    }
                    PrefsHelper.putInt(context, "system_app_extra_info", value);
                    adapter.notifyDataSetChanged();
                    dismiss();
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.findViewById(R.id.system_app_more_select_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAll(true);
                }
            });
            view.findViewById(R.id.system_app_more_select_none).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAll(false);
                }
            });
        }

        /**
         * Applies to every row and closes the dialog without saving the checkbox changes.
         */
        private void selectAll(boolean checked) {
            setAllChecked(SystemAppFragment.this, checked);
            dismiss();
        }
    }
}
