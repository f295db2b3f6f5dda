/*
 * Lists the user-installed apps on one side of storage and moves them to the other side.
 * onCreateView builds the action bar, the list and the bottom bar, then loadApps reads the
 * installed applications on a worker thread and posts them to MoveHandler as message 1. Background
 * work changes the adapter, views and progress dialog only through that handler. With rootAccess
 * set, taps toggle selection and the move button goes through ConfirmDialog to moveSelected, which
 * runs pm install on a worker thread and reports back as messages 3 and 4. Otherwise a row opens
 * the app's system page, and the reload flag makes onResume read the list again afterwards.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ads.AdsBase;
import com.bratebex.manager.move.app.ads.GdtAds;
import com.bratebex.manager.move.app.model.AppItem;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.root.RootUtils;
import com.bratebex.manager.move.app.ui.dialog.BaseDialog;
import com.bratebex.manager.move.app.ui.dialog.ProgressDialog;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.bratebex.manager.move.app.util.AppUtils;

import java.util.ArrayList;

/**
 * The apps on the side they move from: type 1 those on internal storage (moved to the SD card),
 * type 2 those on the SD card (moved to the phone). With root the selection is moved as root;
 * without it a row opens the app's system page, where the phone moves it.
 */
public class MoveAppFragment extends VisibleFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Parallel with EXTRA_INFO_LABELS: index i pairs a bit of the move_app_extra_info preference
     * with its checkbox label, so both arrays must keep the same length and order.
     */
    private static final int[] EXTRA_INFO_BITS = {2, 4, 8};
    private static final int[] EXTRA_INFO_LABELS = {R.string.move_app_show_time,
            R.string.move_app_show_package, R.string.move_app_show_path};

    Context context;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. The worker threads post to it so that view changes run on that thread.
     */
    final Handler handler = new MoveHandler();
    /**
     * Decides whether a row tap toggles selection or opens the system page, and whether message 2
     * shows the bottom bar. It starts false.
     */
    boolean rootAccess;
    AdsBase ads = new GdtAds();

    /**
     * Any value other than 2 acts as 1 in the title, the storage filter and the pm install flag.
     */
    private int type = 1;
    private MoveAppAdapter adapter;
    private View loadingView;
    private View emptyView;
    private View bottomBar;
    private CheckBox selectAllBox;
    private View optionsButton;
    private ProgressDialog progressDialog;
    private boolean reload;
    /**
     * Volatile because the progress dialog's canceller writes it on the UI thread while the move
     * thread reads it between apps.
     */
    private volatile boolean cancelled;

    /**
     * Must be called before the view is created: 1 to the SD card, 2 to the phone.
     */
    public final void setType(final int type) {
        this.type = type;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        ads.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.move_app_fragment, container, false);
        // The same string serves as the screen title and the move button's label.
        final int title = type == 2 ? R.string.menu_move_to_phone : R.string.menu_move_to_sdcard;

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.left.setOnClickListener(new MoveAppFragment$2(this));
        actionBar.titleView.setText(title);
        optionsButton = actionBar.addButton(R.drawable.move_app_ic_options, this);
        actionBar.addButton(R.drawable.move_app_ic_help, new MoveAppFragment$4(this));

        View hintView = view.findViewById(R.id.move_app_hint);
        // The hint shows until the preference is stored as false; an absent preference counts as
        // true.
        hintView.setVisibility(PrefsHelper.getBoolean(context, "move_app_show_long_press_hint", true)
                ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.move_app_hint_close).setOnClickListener(new MoveAppFragment$3(this, hintView));

        adapter = new MoveAppAdapter(context, type);
        // Selection mode starts off; message 2 turns it on only when rootAccess is true.
        adapter.setSelectionMode(false);
        ListView listView = (ListView) view.findViewById(R.id.move_app_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadingView = view.findViewById(R.id.move_app_loading);
        emptyView = view.findViewById(R.id.move_app_empty);
        bottomBar = view.findViewById(R.id.move_app_bottom);
        selectAllBox = (CheckBox) view.findViewById(R.id.move_app_select_all);
        selectAllBox.setOnClickListener(this);
        Button moveButton = (Button) view.findViewById(R.id.move_app_btn_move);
        moveButton.setText(title);
        moveButton.setOnClickListener(this);

        ads.bindFragment(this, view);
        viewCreated = true;

        // Must come after loadingView and emptyView are assigned, because loadApps changes their
        // visibility at once.
        loadApps();
        new Thread(new MoveAppFragment$1(this)).start();
        return view;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one return from the system page causes exactly
        // one reload.
        if (reload) {
            reload = false;
            loadApps();
        }
    }

    /**
     * Clears a selection first; false when there is none, so Back leaves the screen.
     */
    public final boolean handleBackPressed() {
        // adapter is null before the view is created, so Back then falls through to the default
        // handling.
        if (adapter == null || adapter.getSelectedCount() == 0) {
            return false;
        }
        adapter.setAllSelected(false);
        selectAllBox.setChecked(false);
        adapter.notifyDataSetChanged();
        return true;
    }

    private void loadApps() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        new Thread(new Runnable() {
            public void run() {
                ArrayList<AppItem> apps = new ArrayList<AppItem>();
                // Keeps non-system apps whose storage flag matches the direction. For type 1, an
                // app on internal storage has onSdCard false and (type == 2) false, so it is kept;
                // an app already on the SD card is dropped.
                for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                    boolean onSdCard = (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && onSdCard == (type == 2)) {
                        AppItem app = new AppItem(info);
                        if (app.isAvailable(context)) {
                            apps.add(app);
                        }
                    }
                }
                // Message 1 carries the whole list, built off the UI thread, to the handler.
                handler.obtainMessage(1, apps).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onClick(final View view) {
        if (view == optionsButton) {
            new ExtraInfoDialog(getActivity()).show();
        } else if (view == selectAllBox) {
            adapter.setAllSelected(selectAllBox.isChecked());
            adapter.notifyDataSetChanged();
        } else if (adapter.getSelectedCount() == 0) {
            AppUtils.showToast(context, R.string.move_app_none_selected);
        } else {
            new ConfirmDialog(getActivity()).show();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        AppItem app = adapter.getApp(position);
        if (rootAccess) {
            app.selected = !app.selected;
            // The select-all box is checked only while every row is selected.
            selectAllBox.setChecked(adapter.isAllSelected());
            adapter.notifyDataSetChanged();
        } else if (app.getMoveState(context) == AppItem.STATE_MOVABLE) {
            openSystemPage(app);
        } else {
            AppUtils.showToast(context, R.string.move_app_not_movable);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        openSystemPage(adapter.getApp(position));
        return true;
    }

    private void openSystemPage(final AppItem app) {
        // Set before leaving so that onResume rereads the list when the user comes back from the
        // system page.
        reload = true;
        AppUtils.openPackage(getActivity(), app.appInfo.packageName);
    }

    /**
     * Moves the selected apps one after another as root, then reloads the list.
     */
    final void moveSelected() {
        // The selection is copied before the thread starts, so later taps do not change the batch.
        final ArrayList<AppItem> apps = adapter.getSelectedApps();
        cancelled = false;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceller(new ProgressDialog.Canceller() {
            public boolean isCancelled() {
                // Cancelling only sets the flag. The loop reads it between apps, so a pm command
                // already running still finishes before the thread stops.
                cancelled = true;
                return true;
            }
        });
        progressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                int moved = 0;
                for (int i = 0; i < apps.size() && !cancelled; i++) {
                    AppItem app = apps.get(i);
                    // arg1 is the zero-based index and arg2 the total; for the third of five apps,
                    // it sends 2 and 5.
                    handler.obtainMessage(3, i, apps.size(), app.name).sendToTarget();
                    // pm install -r reinstalls the app from its own APK; -f puts it on internal
                    // storage (type 2) and -s on the SD card (type 1).
                    String result = RootUtils.run("pm install -r " + (type == 2 ? "-f" : "-s")
                            + " '" + app.appInfo.sourceDir + "'");
                    // An app counts as moved only when the output contains "Success"; a null
                    // result counts as a failure.
                    if (result != null && result.contains("Success")) {
                        moved++;
                    }
                }
                // Sent after a cancel as well, with the number moved so far and the batch size.
                handler.obtainMessage(4, moved, apps.size()).sendToTarget();
            }
        }).start();
    }

    /**
     * 1 the apps are read, 2 the root check is done, 3 an app is being moved, 4 the move is done.
     */
    final class MoveHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(final Message msg) {
            // A null adapter means no view was built, so the message is dropped.
            if (adapter == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    adapter.setApps((ArrayList<AppItem>) msg.obj);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    // The list was just replaced, so the select-all box starts unchecked again.
                    selectAllBox.setChecked(false);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    adapter.setSelectionMode(rootAccess);
                    bottomBar.setVisibility(rootAccess ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    progressDialog.setMessage(context.getString(R.string.move_app_moving, msg.obj));
                    progressDialog.updateProgress(msg.arg1, msg.arg2);
                    break;
                case 4:
                    progressDialog.dismiss();
                    AppUtils.showToast(context, context.getString(R.string.move_app_done, msg.arg1, msg.arg2));
                    // Rereading moves the apps that changed sides out of this list, because the
                    // filter in loadApps now excludes them.
                    loadApps();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks before moving the selection, naming its count and size.
     */
    final class ConfirmDialog extends BaseDialog implements View.OnClickListener {
        ConfirmDialog(final Activity activity) {
            super(activity);
            TextView message = (TextView) inflateContent(R.layout.dialog_confirm).findViewById(R.id.message);
            // The string follows the direction and is filled with the selected count and the
            // selected size formatted by AppUtils.
            message.setText(activity.getString(type == 2 ? R.string.move_app_confirm_to_phone
                    : R.string.move_app_confirm_to_sdcard, adapter.getSelectedCount(),
                    AppUtils.formatSize(adapter.getSelectedSize())));
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            setOnDismissListener(new MoveAppFragment$ConfirmDialog$2(this));
        }

        @Override
        public void onClick(final View view) {
            // Both buttons close the dialog first; only the left one starts the move.
            dismiss();
            if (view == leftButton) {
                moveSelected();
            }
        }
    }

    /**
     * Explains the move with root and without it.
     */
    final class HelpDialog extends BaseDialog implements View.OnClickListener {
        HelpDialog(final Activity activity) {
            super(activity);
            setTitle(R.string.move_app_help_title);
            TextView text = new TextView(activity);
            text.setText(R.string.move_app_help);
            text.setTextColor(activity.getResources().getColor(R.color.text_primary));
            content.addView(text);
            leftButton.setOnClickListener(this);
            rightButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(final View view) {
            dismiss();
        }
    }

    /**
     * Chooses the extra columns of the list (move_app_extra_info bits 2 time, 4 package, 8 path).
     */
    final class ExtraInfoDialog extends BaseDialog implements View.OnClickListener {
        private final CheckBox[] boxes = new CheckBox[EXTRA_INFO_BITS.length];

        ExtraInfoDialog(final Activity activity) {
            super(activity);
            setTitle(R.string.move_app_options_title);
            int extraInfo = PrefsHelper.getInt(context, "move_app_extra_info", 0);
            for (int i = 0; i < boxes.length; i++) {
                boxes[i] = new CheckBox(activity);
                boxes[i].setText(EXTRA_INFO_LABELS[i]);
                boxes[i].setTextColor(activity.getResources().getColor(R.color.text_primary));
                // A bit test per box: a stored value of 6 (2 | 4) checks time and package and
                // leaves path unchecked.
                boxes[i].setChecked((extraInfo & EXTRA_INFO_BITS[i]) != 0);
                content.addView(boxes[i]);
            }
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            if (view == leftButton) {
                // Starts from the stored value and sets or clears only these three bits, so any
                // other bits survive. For stored 18 with only path checked: clearing 2 gives 16,
                // clearing 4 leaves 16, and setting 8 gives 24.
                int extraInfo = PrefsHelper.getInt(context, "move_app_extra_info", 0);
                for (int i = 0; i < boxes.length; i++) {
                    extraInfo = boxes[i].isChecked() ? extraInfo | EXTRA_INFO_BITS[i]
                            : extraInfo & ~EXTRA_INFO_BITS[i];
                }
                PrefsHelper.putInt(context, "move_app_extra_info", extraInfo);
                // Redraws the rows so the new columns show without reloading the list.
                adapter.notifyDataSetChanged();
            }
            dismiss();
        }
    }
}
