/*
 * Tests the system-app screen: classifying system APKs, the selection rules behind the uninstall
 * and long-press dialogs, moving APK files into the recycle bin, the more-options dialog and hint,
 * and the no-root path that launches or downloads a rooting app. system installs an app with
 * FLAG_SYSTEM whose APK lies under files/app, open waits until the list becomes visible after
 * loading, and row, text and checked look rows up by displayed name. The no-root tests create a
 * deny file in the SU_STUB_DIR directory and serve the rooting APK from a local HTTP server whose
 * response a latch can hold half-sent. tearDown removes the deny file and stops any server, and
 * rootHelperOk calls it first so a second call in one test starts clean.
 */
package com.bratebex.manager.move.app.ui.fragment;

import static android.content.pm.ApplicationInfo.FLAG_PERSISTENT;
import static android.content.pm.ApplicationInfo.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.bratebex.manager.move.app.ui.activity.RecycleBinActivity;
import com.bratebex.manager.move.app.ui.activity.SystemAppActivity;
import com.bratebex.manager.move.app.ui.dialog.BaseDialog;
import com.bratebex.manager.move.app.ui.dialog.ProgressDialog;
import com.bratebex.manager.move.app.util.AppUtils;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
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
    /**
     * While this file exists the screen runs as no-root; tearDown deletes it.
     */
    private final File deny = new File(System.getenv("SU_STUB_DIR"), "deny");
    private HttpServer server;

    @After
    public void tearDown() {
        deny.delete();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Builds a real APK at files/app/pkg.apk and installs it with FLAG_SYSTEM plus the extra
     * flags; the label names both the app and the APK, and callers use the returned info's
     * sourceDir.
     */
    public static PackageInfo system(String pkg, String label, int flags) throws Exception {
        return TestApks.install(pkg, label, "1.0", FLAG_SYSTEM | flags, TestApks.make(new File(
                RuntimeEnvironment.getApplication().getFilesDir(), "app/" + pkg + ".apk"), pkg, 1, "1", label));
    }

    /**
     * Up to 500 rounds of a 20 ms sleep and a main-looper idle, about 10 s, then asserts so a
     * timeout fails the test.
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The list stays hidden while apps load, so it becoming visible means loading finished.
     */
    public static ListView open(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.system_app_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Matches SystemAppInfo.name, the displayed label, not the package; -1 when absent.
     */
    private static int index(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((SystemAppInfo) list.getItemAtPosition(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when no row has that name, which is how tests check that an app is not listed.
     */
    public static View row(ListView list, String name) {
        int i = index(list, name);
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    private static String text(ListView list, String name, int id) {
        TextView view = (TextView) row(list, name).findViewById(id);
        // A hidden column reads as an empty string, so one assert covers both hidden and blank
        // text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static boolean checked(ListView list, String name) {
        return ((CheckBox) row(list, name).findViewById(R.id.checkbox_app_selected)).isChecked();
    }

    private static BaseDialog dialog() {
        // Idles first so a dialog posted to the main looper is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
    }

    private static SystemAppActivity start() {
        return Robolectric.buildActivity(SystemAppActivity.class).setup().get();
    }

    @Test
    public void listsTheSystemAppsWithTheirTypes() throws Exception {
        // Each of these three is installed again with one signature set.
        for (String pkg : new String[] {"android", "com.example.signed", "com.android.settings"}) {
            PackageInfo info = system(pkg, pkg, 0);
            info.signatures = new Signature[] {new Signature("0a0b0c")};
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        system("com.example.core", "Core", FLAG_PERSISTENT);
        system("com.android.phone", "Phone", 0);
        system("com.android.contacts", "Contacts", 0);
        system("com.android.browser", "Browser", 0);
        String size = AppUtils.formatSize(new File(system("com.example.plain", "Plain", 0)
                .applicationInfo.sourceDir).length());
        // The Gone app's APK file is deleted, and it must not be listed.
        new File(system("com.example.gone", "Gone", 0).applicationInfo.sourceDir).delete();
        // User lacks FLAG_SYSTEM even though its APK path lies under files/app, so it must not be
        // listed.
        TestApks.install("com.example.user", "User", "1.0", 0, new File(context.getFilesDir(), "app/android.apk"));

        SystemAppActivity activity = start();
        ListView list = open(activity);
        // Core app covers both the android package and a persistent app, and an app matching no
        // rule shows an empty type column.
        assertEquals("Core app", text(list, "android", R.id.app_type));
        assertEquals("Core app", text(list, "Core", R.id.app_type));
        assertEquals("Key signature", text(list, "com.example.signed", R.id.app_type));
        assertEquals("Never delete", text(list, "com.android.settings", R.id.app_type));
        assertEquals("Never delete", text(list, "Phone", R.id.app_type));
        assertEquals("Should keep", text(list, "Contacts", R.id.app_type));
        assertEquals("Could delete", text(list, "Browser", R.id.app_type));
        assertEquals("", text(list, "Plain", R.id.app_type));
        assertEquals(size, text(list, "Plain", R.id.app_size));
        assertNull(row(list, "Gone"));
        assertNull(row(list, "User"));
        // With a never-delete app selected, uninstall raises the warning instead of the move
        // dialog.
        list.performItemClick(null, index(list, "com.android.settings"), 0);
        activity.findViewById(R.id.system_app_btn_uninstall).performClick();
        assertTrue(message().startsWith("Core or never-delete apps are selected"));
    }

    @Test
    public void selectionRulesOfTheUninstallDialogsAndBack() throws Exception {
        system("com.example.core", "Core", FLAG_PERSISTENT);
        system("com.example.plain", "Plain", 0);
        SystemAppActivity activity = start();
        ListView list = open(activity);
        View uninstall = activity.findViewById(R.id.system_app_btn_uninstall);

        // With nothing selected, uninstall offers select-all; accepting checks every row including
        // the core one, so the next uninstall warns, and the warning's left button clears the
        // selection.
        uninstall.performClick();
        assertEquals("No app is selected. Select all?", message());
        dialog().leftButton.performClick();
        assertTrue(checked(list, "Core") && checked(list, "Plain"));
        uninstall.performClick();
        assertTrue(message().startsWith("Core or never-delete apps are selected"));
        dialog().leftButton.performClick();
        assertFalse(checked(list, "Core") || checked(list, "Plain"));

        int plain = index(list, "Plain");
        // A tap toggles the row's checkbox.
        list.performItemClick(null, plain, plain);
        assertTrue(checked(list, "Plain"));
        uninstall.performClick();
        // The right button of the move dialog cancels and also clears the selection.
        dialog().rightButton.performClick();
        assertFalse(checked(list, "Plain"));

        list.performItemClick(null, plain, plain);
        // A long press asks to move that one app; dismissing with back closes the dialog and
        // leaves the row unchecked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, plain, plain);
        assertEquals("Move Plain into the recycle bin?", message());
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog().isShowing() || checked(list, "Plain"));

        list.performItemClick(null, plain, plain);
        // The first back only clears the selection; the second, with nothing selected, finishes.
        activity.onBackPressed();
        assertFalse(checked(list, "Plain") || activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movesTheSelectedApksIntoTheRecycleBin() throws Exception {
        File plain = new File(system("com.example.plain", "Plain", 0).applicationInfo.sourceDir);
        system("com.example.other", "Other", 0);
        SystemAppActivity activity = start();
        ListView list = open(activity);
        // Runs AsyncTasks on the calling thread, so the move completes inside the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        list.performItemClick(null, index(list, "Plain"), 0);
        activity.findViewById(R.id.system_app_btn_uninstall).performClick();
        assertTrue(message().startsWith("Move the 1 selected apps"));
        dialog().leftButton.performClick();
        // A progress dialog shows while the move runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> list.getVisibility() == View.VISIBLE && row(list, "Plain") == null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || plain.exists());
        // The APK lands in the recycle bin as package name plus .apk; since the path is built by
        // string concatenation, getRecycleBinDir must end with a separator.
        assertTrue(new File(RecycleBinActivity.getRecycleBinDir(context) + "com.example.plain.apk").exists());
        assertTrue(row(list, "Other") != null);
        assertEquals("1 apps moved into the recycle bin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOptionsHintAndRecycleBinButton() throws Exception {
        system("com.example.plain", "Plain", 0);
        SystemAppActivity activity = start();
        ListView list = open(activity);
        ViewGroup actions = (ViewGroup) activity.findViewById(R.id.action_container);

        // The last action button opens more options; choosing package and confirming shows the
        // package column while path stays hidden.
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        dialog().findViewById(R.id.system_app_more_package).performClick();
        dialog().leftButton.performClick();
        assertEquals("com.example.plain", text(list, "Plain", R.id.app_package));
        assertEquals("", text(list, "Plain", R.id.app_path));
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        // The same dialog's select-all checks every row at once.
        dialog().findViewById(R.id.system_app_more_select_all).performClick();
        assertTrue(checked(list, "Plain"));

        activity.findViewById(R.id.system_app_hint_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.system_app_hint).getVisibility());
        // A newly started activity keeps the hint hidden, so closing it is stored.
        assertEquals(View.GONE, start().findViewById(R.id.system_app_hint).getVisibility());

        // The second-to-last action button opens the recycle bin.
        actions.getChildAt(actions.getChildCount() - 2).performClick();
        assertEquals(RecycleBinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without root: OK on the hint, then on the helper; root_now_url is served at path. */
    private BaseDialog rootHelperOk(String path, CountDownLatch gate) throws Exception {
        // Stops any earlier server and removes the deny file, so a second call gets a new server
        // on a new port.
        tearDown();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[30000];
            // Every response announces 30000 bytes; status is 200 only for the given path and 404
            // for any other.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals(path) ? 200 : 404, body.length);
            OutputStream out = exchange.getResponseBody();
            // Sends the first 10000 bytes and flushes, then holds the rest until the gate opens or
            // 10 s pass, so a test can act mid-download; a latch of 0 sends everything at once.
            out.write(body, 0, 10000);
            out.flush();
            try {
                gate.await(10, TimeUnit.SECONDS);
                out.write(body, 10000, 20000);
            } catch (Exception e) {
            }
            exchange.close();
        });
        // A thread pool keeps a held response from blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Points the no-root helper at this server's /root.apk and names the rooting app's
        // package.
        context.getSharedPreferences(MobclickAgent.CONFIG_FILE, Context.MODE_PRIVATE).edit()
                .putString("root_now_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/root.apk")
                .putString("root_now_package", "com.example.root").commit();
        deny.getParentFile().mkdirs();
        deny.createNewFile();
        // Reset so the wait below only sees dialogs from this start.
        ShadowDialog.reset();
        start();
        // Waits for a dialog and for the analytics log reporting root access false.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowLog.getLogsForTag("MobclickAgent")
                .stream().anyMatch(log -> log.msg.equals("event property_root_access_given false")));
        assertEquals("No root access", dialog().titleText.getText().toString());
        // OK on No root access leads to Root your phone; OK there either launches the installed
        // rooting app or shows the download dialog, which is returned.
        dialog().leftButton.performClick();
        assertEquals("Root your phone", dialog().titleText.getText().toString());
        dialog().leftButton.performClick();
        return dialog();
    }

    private Intent started() {
        // Reads starts recorded on the application; null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutRootLaunchesTheConfiguredRootingApp() throws Exception {
        // The rooting package is installed with a launcher activity, so the helper launches it
        // instead of downloading.
        system("com.example.root", "Root", 0);
        TestApks.addLauncher("com.example.root");

        rootHelperOk("/root.apk", new CountDownLatch(0));
        assertEquals("com.example.root", started().getComponent().getPackageName());
    }

    @Test
    public void withoutRootDownloadsARootingAppAndInstallsIt() throws Exception {
        // Latch 0 sends the full file at once.
        BaseDialog download = rootHelperOk("/root.apk", new CountDownLatch(0));
        download.leftButton.performClick();
        waitFor(() -> !download.isShowing());
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the whole 30000-byte file.
        assertEquals(30000, new File(install.getData().getPath()).length());
    }

    @Test
    public void aCancelledDownloadStopsAndAFailedOneSaysSo() throws Exception {
        // Latch 1 holds the response after the first 10000 bytes.
        CountDownLatch gate = new CountDownLatch(1);
        BaseDialog download = rootHelperOk("/root.apk", gate);
        download.leftButton.performClick();
        waitFor(() -> message().equals("Downloading…"));
        // Cancels while the body is held, then opens the gate so the server thread can finish.
        download.rightButton.performClick();
        gate.countDown();
        waitFor(() -> !download.isShowing());
        assertNull(started());

        // The config still asks for /root.apk while this server answers 200 only for /other.apk,
        // so the download gets 404 and a failure toast; the gate is already open.
        rootHelperOk("/other.apk", gate).leftButton.performClick();
        waitFor(() -> "The download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started());
    }
}
