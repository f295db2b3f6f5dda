/*
 * Robolectric tests of the user app screen. Before each test, four packages are installed: a plain
 * user app, an updated system app, a system-only app and the app under test itself; only the first
 * two reach the list. Tests start the activity and wait for the loading view to go. They then work
 * the rows, the more dialog, the long-press dialog and the options dialog, checking launched
 * intents, toasts, files in the backup folder and saved preferences. idleUntil polls with the main
 * looper idled and fails the test if its condition never holds.
 */
package com.bratebex.manager.move.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.TestApks;
import com.bratebex.manager.move.app.cache.CacheDirUtils;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.ui.activity.DirectoryChooserActivity;
import com.bratebex.manager.move.app.ui.activity.UserAppActivity;
import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;
import com.bratebex.manager.move.app.ui.dialog.ProgressDialog;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.bratebex.manager.move.app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppDetailFragmentTest {
    private File alphaApk;
    private UserAppActivity activity;
    private ListView list;

    @Before
    public void installApps() throws Exception {
        alphaApk = install("com.example.alpha", "Alpha", "1.0", 0);
        install("com.example.beta", "Beta", "2.0", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.example.core", "Core", "1.0", ApplicationInfo.FLAG_SYSTEM);
        install(RuntimeEnvironment.getApplication().getPackageName(), "Self", "1.0", 0);
    }

    /**
     * Writes a test APK to a temp file with version code 1 and registers it as installed with the
     * given flags. The file is returned so tests can compare sizes and backup copies against it.
     */
    private static File install(String pkg, String label, String version, int flags) throws Exception {
        File apk = TestApks.make(File.createTempFile("app", ".apk"), pkg, 1, version, label);
        TestApks.install(pkg, label, version, flags, apk);
        return apk;
    }

    /**
     * Builds a fresh activity on each call, so calling it twice checks what persists across
     * launches.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(UserAppActivity.class).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
        waitForList();
    }

    private void waitForList() throws Exception {
        View loading = activity.findViewById(R.id.loading_view);
        idleUntil(() -> loading.getVisibility() == View.GONE);
    }

    /**
     * Checks the condition up to 500 times, 20 ms apart (about 10 seconds), idling the main looper
     * between checks. It then asserts the condition, so a timeout fails the test.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * The result string takes the count twice, so a backup of 2 apps expects the text formatted
     * with 2 and 2. The latest toast matching it marks the end of the backup.
     */
    private void waitForToast(int count) throws Exception {
        String text = activity.getString(R.string.user_app_backup_result, count, count);
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * A null convertView gives a freshly bound row, so checks and labels reflect the current data.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private boolean checked(int position) {
        return ((CheckBox) row(position).findViewById(R.id.checkbox_app_selected)).isChecked();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts from the end of the action bar: 1 is the last button (the more dialog), and 2 is the
     * one before it (options).
     */
    private void clickActionBar(int fromEnd) {
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.action_container);
        buttons.getChildAt(buttons.getChildCount() - fromEnd).performClick();
    }

    /**
     * Returns the clicked dialog so a caller can still read its views afterwards, as the open test
     * does with its title.
     */
    private static Dialog clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    private void more(int id) {
        clickActionBar(1);
        clickInDialog(id);
    }

    /**
     * Calls the listener directly with a null view, so the row is chosen by position only.
     */
    private void longPress(int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    @Test
    public void listsUserAndUpdatedSystemAppsWithBackedUpLabel() throws Exception {
        // A copy named package_version.apk in the backup folder makes the Alpha row show the
        // backed-up state. Beta has no copy, so its state view is GONE.
        File backup = new File(CacheDirUtils.getAppCacheDir(RuntimeEnvironment.getApplication()), "com.example.alpha_1.0.apk");
        backup.getParentFile().mkdirs();
        Files.copy(alphaApk.toPath(), backup.toPath());
        start();

        // Two rows: the system-only app and the app itself are left out, while the updated system
        // app Beta stays.
        assertEquals(2, list.getCount());
        View alpha = row(0);
        assertEquals("Alpha", text(alpha, R.id.app_name));
        assertEquals(AppUtils.formatVersion(activity, "1.0"), text(alpha, R.id.app_version));
        assertEquals(AppUtils.formatSize(alphaApk.length()), text(alpha, R.id.app_size));
        assertTrue(((ImageView) alpha.findViewById(R.id.app_icon)).getDrawable() != null);
        assertEquals(View.VISIBLE, alpha.findViewById(R.id.install_state).getVisibility());
        assertEquals(activity.getString(R.string.user_app_state_backuped), text(alpha, R.id.install_state));
        assertEquals("Beta", text(row(1), R.id.app_name));
        assertEquals(View.GONE, row(1).findViewById(R.id.install_state).getVisibility());
    }

    @Test
    public void rowClickSelectsAndMoreDialogBacksUpTheSelection() throws Exception {
        start();
        // Backup and uninstall with nothing selected both show the none-selected toast.
        more(R.id.user_app_backup);
        assertEquals(activity.getString(R.string.user_app_none_selected), ShadowToast.getTextOfLatestToast());
        more(R.id.user_app_uninstall);
        assertEquals(activity.getString(R.string.user_app_none_selected), ShadowToast.getTextOfLatestToast());

        // A row click toggles its check.
        list.performItemClick(row(0), 0, 0);
        assertTrue(checked(0));
        list.performItemClick(row(0), 0, 0);
        assertFalse(checked(0));

        // After selecting all, backup shows a progress dialog and then the toast for 2 apps. The
        // copy has the source's length, and Beta's row now shows its state.
        more(R.id.user_app_select_all);
        more(R.id.user_app_backup);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitForToast(2);
        File dir = new File(CacheDirUtils.getAppCacheDir(activity));
        assertEquals(alphaApk.length(), new File(dir, "com.example.alpha_1.0.apk").length());
        assertTrue(new File(dir, "com.example.beta_2.0.apk").exists());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.install_state).getVisibility());

        // Back first clears the selection and keeps the activity open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(checked(0));
    }

    @Test
    public void uninstallsTheSelectionThroughTheSystemScreenAndReloads() throws Exception {
        start();
        more(R.id.user_app_select_all);
        more(R.id.user_app_uninstall);
        // One ACTION_DELETE screen is started per selected app, in list order, and the second
        // starts only after the first returns.
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, first.getAction());
        assertEquals("package:com.example.alpha", first.getDataString());
        // Alpha is removed before its OK result arrives and Beta's screen is cancelled, so the
        // reload lists only Beta.
        packages().removePackage("com.example.alpha");
        shadowOf(activity).receiveResult(first, Activity.RESULT_OK, null);
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:com.example.beta", second.getDataString());
        shadowOf(activity).receiveResult(second, Activity.RESULT_CANCELED, null);
        waitForList();
        assertEquals(1, list.getCount());
        assertEquals("Beta", text(row(0), R.id.app_name));
    }

    @Test
    public void longPressMenuOpensBacksUpAndShowsTheSystemPage() throws Exception {
        // Registers a launcher activity for Alpha. The open action starts that component, and the
        // dialog it was picked from carries Alpha as its title.
        ComponentName main = TestApks.addLauncher("com.example.alpha");
        start();

        longPress(0);
        assertEquals("Alpha", ((TextView) clickInDialog(R.id.user_app_open).findViewById(R.id.title_text)).getText());
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // Backing up one app from the long-press dialog gives the toast for 1 and the backed-up
        // state on its row.
        longPress(0);
        clickInDialog(R.id.user_app_backup);
        waitForToast(1);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.install_state).getVisibility());

        // The details action asks first; confirming with the left button opens the system's
        // application details page for Alpha.
        longPress(0);
        clickInDialog(R.id.user_app_details);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        clickInDialog(R.id.btn_left);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.example.alpha", page.getDataString());
    }

    @Test
    public void optionsSetColumnsAndTheBackupFolder() throws Exception {
        start();
        // The options dialog's package checkbox, confirmed with the left button, shows the package
        // column while the time column stays GONE.
        clickActionBar(2);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.user_app_show_package)).setChecked(true);
        clickInDialog(R.id.btn_left);
        assertEquals("com.example.alpha", text(row(0), R.id.app_package));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.app_package).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.app_time).getVisibility());

        // Changing the folder launches the directory chooser, whose result carries the path with a
        // trailing slash under extra_directory. The list then reloads, and the next backup lands
        // in that folder.
        clickActionBar(2);
        clickInDialog(R.id.user_app_change_dir);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
        File folder = Files.createTempDirectory("chosen").toFile();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("extra_directory", folder.getPath() + "/"));
        waitForList();
        longPress(0);
        clickInDialog(R.id.user_app_backup);
        waitForToast(1);
        assertTrue(new File(folder, "com.example.alpha_1.0.apk").exists());
    }

    @Test
    public void hintCloseHidesItForGoodAndLeftButtonLeaves() throws Exception {
        start();
        // Closing the hint hides it and stores false under user_app_show_long_press_hint, so a new
        // launch keeps it hidden. The action bar's left button finishes the activity.
        activity.findViewById(R.id.btn_close_hint).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.hint_bar).getVisibility());
        assertFalse(PrefsHelper.getBoolean(activity, "user_app_show_long_press_hint", true));
        ((ActionBar) activity.findViewById(R.id.action_bar)).left.performClick();
        assertTrue(activity.isFinishing());

        start();
        assertEquals(View.GONE, activity.findViewById(R.id.hint_bar).getVisibility());
    }
}
