/*
 * Builds a menu screen with an action bar, a list of menu rows and a ViewPager of CpaFragment
 * pages. The back button toggles MainActivity's sliding menu or finishes any other host, and each
 * row opens a screen only when the host is MainActivity. The recommend and font rows appear or
 * hide according to AdsBase and the stored config. Pages come from a JSON array in config, and
 * packages that are already installed are skipped. showPage, driven by the pager listener, uses
 * currentIndex to mark the new page visible and the old page hidden, while downloadEntry is
 * written by both the service connection and the client callback.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ads.AdsBase;
import com.bratebex.manager.move.app.model.CpaData;
import com.bratebex.manager.move.app.prefs.ConfigUtil;
import com.bratebex.manager.move.app.service.DownloadEntry;
import com.bratebex.manager.move.app.service.IDownloadClient;
import com.bratebex.manager.move.app.service.IDownloadService;
import com.bratebex.manager.move.app.ui.activity.MainActivity;
import com.bratebex.manager.move.app.ui.activity.MoveAppActivity;
import com.bratebex.manager.move.app.ui.activity.RecycleBinActivity;
import com.bratebex.manager.move.app.ui.activity.SystemAppActivity;
import com.bratebex.manager.move.app.ui.activity.UserAppActivity;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.bratebex.manager.move.app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionListFragment extends VisibleFragment implements View.OnClickListener {
    private static final String TAG = FunctionListFragment.class.getSimpleName();

    private Context context;

    private ViewPager pager;
    private PageAdapter adapter;
    /**
     * Shared with PageAdapter, which reads it live, so list order is page order and its size is
     * the page count.
     */
    private ArrayList<VisibleFragment> fragments = new ArrayList<VisibleFragment>();
    /**
     * -1 means no page has been shown yet, so the first showPage(0) call always takes effect.
     */
    private int currentIndex = -1;

    /**
     * Forwards user swipes to showPage so the pages' visible and hidden marks follow the pager.
     */
    private ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public final void onPageSelected(final int index) {
            super.onPageSelected(index);
            showPage(index);
        }
    };

    /**
     * Does nothing when index is already current; otherwise only the new page and the previous
     * page are touched. Example: currentIndex 0 and index 2 mark page 2 visible, mark page 0
     * hidden and leave page 1 alone. With an empty list the loop is skipped, but currentIndex
     * still becomes index.
     */
    private void showPage(final int index) {
        if (currentIndex != index) {
            for (int i = 0; i < fragments.size(); i ++) {
                VisibleFragment fragment = fragments.get(i);
                if (i == index) {
                    fragment.markVisible();
                } else if (i == currentIndex) {
                    fragment.markHidden();
                }
            }
            pager.setCurrentItem(index);
            currentIndex = index;
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The application context is kept for the config and package lookups in onCreateView and
        // onClick, so those need onAttach to have run first.
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_function_list, container, false);

        ActionBar actionBar = (ActionBar)view.findViewById(R.id.action_bar);
        // Inside MainActivity the left button toggles the sliding menu; in any other host it
        // closes the activity with a left-to-right animation.
        actionBar.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final Activity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof MainActivity) {
                        ((MainActivity)activity).getSlidingMenu().toggle();
                    } else {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                }
            }
        });

        view.findViewById(R.id.menu_item_reclyce_bin).setOnClickListener(this);
        view.findViewById(R.id.menu_item_system_app).setOnClickListener(this);
        view.findViewById(R.id.menu_item_normal_app).setOnClickListener(this);
        view.findViewById(R.id.menu_item_apk_file).setOnClickListener(this);
        view.findViewById(R.id.menu_item_move_to_sdcard).setOnClickListener(this);
        view.findViewById(R.id.menu_item_move_to_phone).setOnClickListener(this);

        // When the app wall is unsupported, the recommend row and its divider are hidden rather
        // than given a click listener.
        if (AdsBase.isAppWallSupported(getActivity())) {
            view.findViewById(R.id.menu_item_recommend).setOnClickListener(this);
        } else {
            view.findViewById(R.id.menu_item_recommend).setVisibility(View.GONE);
            view.findViewById(R.id.menu_item_recommend_divider).setVisibility(View.GONE);
        }
        
        // The font row and its divider stay hidden unless the font_package config is non-empty;
        // its title and summary fall back to string resources.
        final String fontPack = ConfigUtil.getStringOrDefault(context, "font_package", "");
        if (!TextUtils.isEmpty(fontPack)) {
            view.findViewById(R.id.menu_item_font).setVisibility(View.VISIBLE);
            view.findViewById(R.id.menu_item_font).setOnClickListener(this);
            view.findViewById(R.id.menu_item_font_divider).setVisibility(View.VISIBLE);

            ((TextView)view.findViewById(R.id.menu_item_font_title)).setText(
                    ConfigUtil.getStringOrDefault(context, "font_title", context.getString(R.string.font_title)));
            ((TextView)view.findViewById(R.id.menu_item_font_summary)).setText(
                    ConfigUtil.getStringOrDefault(context, "font_summary", context.getString(R.string.font_summary)));
        }

        pager = (ViewPager)view.findViewById(R.id.pager);

        // The pager gets its adapter, listener and pages only when an activity is present;
        // otherwise it is left without an adapter.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            adapter = new PageAdapter(activity.getSupportFragmentManager());
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(pageListener);
            
            // A recreated view starts a new list of pages.
            fragments.clear();
            currentIndex = -1;
            // The fallback argument is evaluated before the call, so cpa.txt is read even when
            // cpa_json is stored.
            String CpaJSON = ConfigUtil.getStringOrDefault(context, "cpa_json", AppUtils.readTextFile(context, "cpa.txt"));
            if (!TextUtils.isEmpty(CpaJSON)) {
                try {
                    // Each element needs name, pkg, size, image_url and apk_url; a missing key
                    // throws, and the catch ends parsing at that element. Example: with three
                    // entries where the second lacks size, only the first can become a page.
                    JSONArray CpaJsonArray = new JSONArray(CpaJSON);
                    for (int i = 0; i < CpaJsonArray.length(); i++) {
                        JSONObject jsonObject = CpaJsonArray.getJSONObject(i);

                        CpaData cpa = new CpaData();
                        cpa.appName = jsonObject.getString("name");
                        cpa.packageName = jsonObject.getString("pkg");
                        cpa.size = jsonObject.getLong("size");
                        cpa.iconUrl = jsonObject.getString("image_url");
                        cpa.apkUrl = jsonObject.getString("apk_url");
                        // The package is checked only after every field is parsed, so an installed
                        // package with a malformed entry still stops the loop.
                        if (AppUtils.isInstalled(context, cpa.packageName)) {
                            continue;
                        }
                        CpaFragment fragment = new CpaFragment();
                        fragment.setCpaInfo(cpa);
                        fragments.add(fragment);
                    }
                } catch (Exception ignored) {}
            }
            
            // With currentIndex reset to -1, this marks page 0 visible; notifyDataSetChanged then
            // lets the adapter see the new list size.
            showPage(0);
            adapter.notifyDataSetChanged();
        }

        // Every things is well prepared, now we can handle some events
        viewCreated = true;
        // viewCreated is set before this call; visible is the inherited flag, and
        // super.markVisible is called directly.
        if (visible) {
            super.markVisible();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so no visibility handling runs against a view that is being torn
        // down.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public final void markVisible() {
        super.markVisible();
    }

    @Override
    public void onClick(final View view) {
        // Nothing is opened unless the host is MainActivity.
        if (view == null) {
            return;
        }
        final FragmentActivity activity = getActivity();
        // Clicks from any host other than MainActivity are ignored, so none of the cases below
        // run.
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }
        switch (view.getId()) {
            case R.id.menu_item_reclyce_bin:
                startActivity(new Intent(activity, RecycleBinActivity.class));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.menu_item_system_app:
                startActivity(new Intent(activity, SystemAppActivity.class));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            
            case R.id.menu_item_normal_app:
                startActivity(new Intent(activity, UserAppActivity.class));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            
            case R.id.menu_item_apk_file:
                startActivity(new Intent(activity, com.bratebex.manager.move.app.ui.activity.ApkFileActivity.class));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            
            case R.id.menu_item_move_to_sdcard:
                // extra_type tells MoveAppActivity which row opened it: 1 for the sdcard row, 2
                // for the phone row.
                startActivity(new Intent(activity, MoveAppActivity.class).putExtra("extra_type", 1));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
                
            case R.id.menu_item_move_to_phone:
                startActivity(new Intent(activity, MoveAppActivity.class).putExtra("extra_type", 2));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.menu_item_recommend:
                AdsBase.showAppWall(activity);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            
            case R.id.menu_item_font:
                // The package is re-read at click time; the app is launched if installed and
                // installed otherwise.
                final String fontPack = ConfigUtil.getStringOrDefault(context, "font_package", "");
                if (AppUtils.isInstalled(context, fontPack)) {
                    AppUtils.launchApp(context, fontPack);
                } else {
                    AppUtils.installApp(context, fontPack);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds the latest entry reported by the service query or by any callback event; the last
     * write wins.
     */
    private DownloadEntry downloadEntry;

    private IDownloadService downloadService = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            // Queries with the current entry and callback; a non-null result replaces the entry,
            // and any exception leaves it unchanged.
            downloadService = IDownloadService.DownloadServiceStub.asInterface(service);
            try {
                final DownloadEntry s = downloadService.queryTask(downloadEntry, downloadCallback);
                if (s != null) {
                    downloadEntry = s;
                }
            } catch (final Exception ignore) {}
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Drops the stub so it is not used after the service goes away.
            downloadService = null;
        }
    };

    /**
     * Every callback stores the entry passed in, whatever the event or state.
     */
    private IDownloadClient downloadCallback = new IDownloadClient.Stub() {
        @Override
        public final void onTaskAdded(final DownloadEntry downloadEntry) throws RemoteException {
            FunctionListFragment.this.downloadEntry = downloadEntry;
        }

        @Override
        public final void onTaskStateChanged(final DownloadEntry downloadEntry, final int state) throws RemoteException {
            FunctionListFragment.this.downloadEntry = downloadEntry;
        }

        @Override
        public final void onTaskRemoved(final DownloadEntry downloadEntry) throws RemoteException {
            FunctionListFragment.this.downloadEntry = downloadEntry;
        }
    };

    /**
     * getCount and getItem read fragments directly, so the list must be fully filled before
     * notifyDataSetChanged.
     */
    public final class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final Fragment getItem(final int position) {
            return fragments.get(position);
        }
    }
}
