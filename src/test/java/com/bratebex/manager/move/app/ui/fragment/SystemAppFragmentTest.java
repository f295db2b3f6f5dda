package com.bratebex.manager.move.app.ui.fragment;

import static android.content.pm.ApplicationInfo.FLAG_PERSISTENT;
import static android.content.pm.ApplicationInfo.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.TestApks;
import com.bratebex.manager.move.app.model.SystemAppInfo;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.ui.activity.RecycleBinActivity;
import com.bratebex.manager.move.app.ui.activity.SystemAppActivity;
import com.bratebex.manager.move.app.ui.dialog.BaseDialog;
import com.bratebex.manager.move.app.ui.dialog.ProgressDialog;
import com.bratebex.manager.move.app.util.AppUtils;
import com.umeng.analytics.MobclickAgent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SystemAppFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File deny = new File(System.getenv("SU_STUB_DIR"), "deny");
    private HttpServer server;

    @After
    public void tearDown() {
        deny.delete();
        if (server != null) {
            server.stop(0);
        }
    }

    public static File system(String pkg, String label, int flags) throws Exception {
        File apk = TestApks.make(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "system/app/" + pkg + ".apk"), pkg, 1, "1.0", label);
        TestApks.install(pkg, label, "1.0", FLAG_SYSTEM | flags, apk);
        return apk;
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static ListView open(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.system_app_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The row of the app called name, bound by the screen's adapter; null when it is not listed. */
    public static View row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((SystemAppInfo) list.getItemAtPosition(i)).name.equals(name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((SystemAppInfo) list.getItemAtPosition(i)).name.equals(name)) {
                list.performItemClick(row(list, name), i, i);
            }
        }
    }

    private static String type(ListView list, String name) {
        TextView type = (TextView) row(list, name).findViewById(R.id.app_type);
        return type.getVisibility() == View.VISIBLE ? type.getText().toString() : "";
    }

    private static boolean checked(ListView list, String name) {
        return ((CheckBox) row(list, name).findViewById(R.id.checkbox_app_selected)).isChecked();
    }

    private static BaseDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private SystemAppActivity start() {
        return Robolectric.buildActivity(SystemAppActivity.class).setup().get();
    }

    @Test
    public void listsTheSystemAppsWithTheirTypes() throws Exception {
        Signature key = new Signature("0a0b0c");
        for (String pkg : new String[] {"android", "com.example.signed"}) {
            PackageInfo info = TestApks.install(pkg, pkg, "1.0", FLAG_SYSTEM, system(pkg, pkg, 0));
            info.signatures = new Signature[] {key};
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        system("com.example.core", "Core", FLAG_PERSISTENT);
        system("com.android.phone", "Phone", 0);
        system("com.android.contacts", "Contacts", 0);
        system("com.android.browser", "Browser", 0);
        system("com.example.plain", "Plain", 0);
        system("com.example.gone", "Gone", 0).delete();
        TestApks.install("com.example.user", "User", "1.0", 0,
                TestApks.make(new File(context.getFilesDir(), "user.apk"), "com.example.user", 1, "1", "User"));

        ListView list = open(start());
        assertEquals("Core app", type(list, "android"));
        assertEquals("Core app", type(list, "Core"));
        assertEquals("Key signature", type(list, "com.example.signed"));
        assertEquals("Never delete", type(list, "Phone"));
        assertEquals("Should keep", type(list, "Contacts"));
        assertEquals("Could delete", type(list, "Browser"));
        assertEquals("", type(list, "Plain"));
        assertEquals(null, row(list, "Gone"));
        assertEquals(null, row(list, "User"));
        assertEquals(AppUtils.formatSize(new File(context.getFilesDir(), "system/app/com.example.plain.apk")
                .length()), ((TextView) row(list, "Plain").findViewById(R.id.app_size)).getText().toString());
    }

    @Test
    public void selectionRulesOfTheUninstallDialogsAndBack() throws Exception {
        system("com.example.core", "Core", FLAG_PERSISTENT);
        system("com.example.plain", "Plain", 0);
        SystemAppActivity activity = start();
        ListView list = open(activity);
        View uninstall = activity.findViewById(R.id.system_app_btn_uninstall);

        uninstall.performClick();
        assertEquals("No app is selected. Select all?", message(dialog()));
        dialog().leftButton.performClick();
        assertTrue(checked(list, "Core") && checked(list, "Plain"));

        uninstall.performClick();
        assertTrue(message(dialog()).startsWith("Core or never-delete apps are selected"));
        dialog().leftButton.performClick();
        assertFalse(checked(list, "Core") || checked(list, "Plain"));

        click(list, "Plain");
        assertTrue(checked(list, "Plain"));
        uninstall.performClick();
        dialog().rightButton.performClick();
        assertFalse(checked(list, "Plain"));

        click(list, "Plain");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("Move Plain into the recycle bin?", message(dialog()));
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog().isShowing());
        assertFalse(checked(list, "Plain"));

        click(list, "Plain");
        activity.onBackPressed();
        assertFalse(checked(list, "Plain"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movesTheSelectedApksIntoTheRecycleBin() throws Exception {
        File plain = system("com.example.plain", "Plain", 0);
        system("com.example.other", "Other", 0);
        SystemAppActivity activity = start();
        ListView list = open(activity);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        click(list, "Plain");
        activity.findViewById(R.id.system_app_btn_uninstall).performClick();
        assertTrue(message(dialog()).startsWith("Move the 1 selected apps"));
        dialog().leftButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> list.getVisibility() == View.VISIBLE && row(list, "Plain") == null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(plain.exists());
        String bin = RecycleBinActivity.getRecycleBinDir(context) + "com.example.plain.apk";
        assertTrue(new File(bin).exists());
        assertTrue(row(list, "Other") != null);
        assertEquals("1 apps moved into the recycle bin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOptionsHintAndRecycleBinButton() throws Exception {
        system("com.example.plain", "Plain", 0);
        SystemAppActivity activity = start();
        ListView list = open(activity);
        ViewGroup actions = (ViewGroup) activity.findViewById(R.id.action_container);

        actions.getChildAt(actions.getChildCount() - 1).performClick();
        dialog().findViewById(R.id.system_app_more_package).performClick();
        dialog().leftButton.performClick();
        TextView pkg = (TextView) row(list, "Plain").findViewById(R.id.app_package);
        assertEquals(View.VISIBLE, pkg.getVisibility());
        assertEquals("com.example.plain", pkg.getText().toString());
        assertEquals(View.GONE, row(list, "Plain").findViewById(R.id.app_path).getVisibility());
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        dialog().findViewById(R.id.system_app_more_select_all).performClick();
        assertTrue(checked(list, "Plain"));

        activity.findViewById(R.id.system_app_hint_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.system_app_hint).getVisibility());
        assertEquals(View.GONE, start().findViewById(R.id.system_app_hint).getVisibility());

        actions.getChildAt(actions.getChildCount() - 2).performClick();
        assertEquals(RecycleBinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without root: the hint, the helper and its OK, with root_now_url served from path. */
    private Dialog rootHelperOk(String path, CountDownLatch gate) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[30000];
            if (!exchange.getRequestURI().getPath().equals(path)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body, 0, 10000);
                out.flush();
                try {
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                out.write(body, 10000, 20000);
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        context.getSharedPreferences(MobclickAgent.CONFIG_FILE, Context.MODE_PRIVATE).edit()
                .putString("root_now_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/root.apk")
                .putString("root_now_package", "com.example.root").commit();
        deny.getParentFile().mkdirs();
        deny.createNewFile();
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No root access", dialog().titleText.getText().toString());
        dialog().leftButton.performClick();
        assertEquals("Root your phone", dialog().titleText.getText().toString());
        dialog().leftButton.performClick();
        return dialog();
    }

    @Test
    public void withoutRootLaunchesTheConfiguredRootingApp() throws Exception {
        ComponentName main = new ComponentName("com.example.root", "com.example.root.Main");
        system("com.example.root", "Root", 0);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);

        rootHelperOk("/root.apk", new CountDownLatch(0));
        assertEquals("com.example.root", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void withoutRootDownloadsARootingAppAndInstallsIt() throws Exception {
        BaseDialog download = (BaseDialog) rootHelperOk("/root.apk", new CountDownLatch(0));
        download.leftButton.performClick();
        waitFor(() -> !download.isShowing());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(30000, new File(install.getData().getPath()).length());
    }

    @Test
    public void aCancelledDownloadStopsAndInstallsNothing() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        BaseDialog download = (BaseDialog) rootHelperOk("/root.apk", gate);
        download.leftButton.performClick();
        waitFor(() -> message(download).equals("Downloading…"));
        download.rightButton.performClick();
        gate.countDown();
        waitFor(() -> !download.isShowing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        ((BaseDialog) rootHelperOk("/other.apk", null)).leftButton.performClick();
        waitFor(() -> "The download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
