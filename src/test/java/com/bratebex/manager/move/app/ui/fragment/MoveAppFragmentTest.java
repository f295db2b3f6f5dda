/*
 * Exercises the move-apps screen in both directions, with and without root, using a stub directory
 * named by the SU_STUB_DIR environment variable. install writes a real APK per package and
 * registers it with the shadow package manager. start clears the logs and pm.log, creates a deny
 * file for the no-root case, builds MoveAppActivity with extra_type, and waits until loading ends
 * and the root check has been logged. The row and click helpers find list positions by package
 * name, and with root each move is checked through the install commands found in pm.log.
 */
package com.bratebex.manager.move.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import com.bratebex.manager.move.app.model.AppItem;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.ui.activity.MoveAppActivity;
import com.bratebex.manager.move.app.ui.dialog.BaseDialog;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.bratebex.manager.move.app.util.AppUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MoveAppFragmentTest {
    /**
     * Holds the generated APK files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The environment variable is read at construction, so without SU_STUB_DIR new File(null)
     * throws and every test fails.
     */
    private final File stubDir = new File(System.getenv("SU_STUB_DIR"));
    /**
     * Command log read back by the move tests, one install command per line.
     */
    private final File pmLog = new File(stubDir, "pm.log");
    private MoveAppActivity activity;
    private ListView list;

    /**
     * start only creates the deny file and never deletes it, so without this a later with-root
     * start would still run as no-root.
     */
    @After
    public void allowRoot() {
        new File(stubDir, "deny").delete();
    }

    private File install(String pkg, int flags, int location) throws Exception {
        // Writes an APK for pkg with versionName 2.5 and installs it with the given flags;
        // installLocation is then set on the returned info, which is installed again. The file is
        // returned because size assertions add up APK lengths.
        File apk = TestApks.make(tmp.newFile(pkg + ".apk"), pkg, 1, "2.5", pkg);
        PackageInfo info = TestApks.install(pkg, pkg + " label", "2.5", flags, apk);
        info.installLocation = location;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    private void start(int type, boolean root) throws Exception {
        stubDir.mkdirs();
        // Clearing the log and pm.log keeps the waits and asserts to this run's output, which
        // matters when one test calls start twice.
        ShadowLog.clear();
        pmLog.delete();
        if (!root) {
            new File(stubDir, "deny").createNewFile();
        }
        // Type 1 lists internal apps for moving to the SD card; type 2 lists SD-card apps for
        // moving to the phone.
        activity = Robolectric.buildActivity(MoveAppActivity.class,
                new Intent().putExtra("extra_type", type)).setup().get();
        list = (ListView) activity.findViewById(R.id.move_app_list);
        // Loading is over when the spinner is hidden and the analytics log has the root-access
        // event; the root result decides whether the bottom bar shows.
        await(() -> !view(R.id.move_app_loading).isShown() && ShadowLog.getLogsForTag("MobclickAgent")
                .stream().anyMatch(log -> log.msg.startsWith("event property_root_access_given")));
        Thread.sleep(100);
        // The bottom move bar is shown exactly when root is granted.
        await(() -> view(R.id.move_app_bottom).isShown() == root);
    }

    /**
     * Polls up to 500 times every 20 ms, about 10 s, idling the main looper each round, then idles
     * once more so callbacks posted at the last moment run before the final assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Linear search by package name; -1 when absent, which makes row and click fail.
     */
    private int position(String pkg) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((AppItem) list.getItemAtPosition(i)).appInfo.packageName.equals(pkg)) {
                return i;
            }
        }
        return -1;
    }

    private View row(String pkg) {
        // Builds a fresh row view from the adapter, so it shows the adapter's state at the time of
        // the call.
        return list.getAdapter().getView(position(pkg), null, list);
    }

    private void click(String pkg) {
        // Goes through the list's item-click listener, as a real tap would.
        list.performItemClick(row(pkg), position(pkg), 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * count is the whole list size, so callers select every row first; e.g. two selected apps
     * expect "Move 2 apps (size) to the SD card?" and then "2 of 2 apps moved".
     */
    private void confirmAndMove(String size, String side, int moved) throws Exception {
        int count = list.getCount();
        view(R.id.move_app_btn_move).performClick();
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("Move " + count + " apps (" + size + ") to the " + side + "?",
                text(dialog.content, R.id.message));
        dialog.leftButton.performClick();
        await(() -> (moved + " of " + count + " apps moved")
                .equals(ShadowToast.getTextOfLatestToast()) && !view(R.id.move_app_loading).isShown());
    }

    @Test
    public void withoutRootListsInternalAppsAndOpensTheSystemPageOfAMovableOne() throws Exception {
        // Three apps: one with auto location, one with no version name, and one already on the SD
        // card; type 1 lists only the first two.
        install("com.test.auto", 0, PackageInfo.INSTALL_LOCATION_AUTO);
        // Fixed is installed without setting an install location and without a version name.
        TestApks.install("com.test.fixed", "Fixed", null, 0, tmp.newFile("fixed.apk"));
        install("com.test.sd", ApplicationInfo.FLAG_EXTERNAL_STORAGE, PackageInfo.INSTALL_LOCATION_AUTO);
        start(1, false);

        assertEquals(2, list.getCount());
        View row = row("com.test.auto");
        assertEquals("com.test.auto label", text(row, R.id.app_name));
        assertEquals("Version 2.5", text(row, R.id.app_version));
        assertEquals(AppUtils.formatSize(((AppItem) list.getItemAtPosition(position("com.test.auto"))).size),
                text(row, R.id.app_size));
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        assertEquals("To SD card", text(row, R.id.btn_move));
        assertTrue(row.findViewById(R.id.btn_move).isEnabled());
        // Without root, each row has its own move button and no checkbox.
        assertEquals(View.GONE, row.findViewById(R.id.checkbox_app_selected).getVisibility());
        assertFalse(row("com.test.fixed").findViewById(R.id.btn_move).isEnabled());
        assertEquals("Unknown version", text(row("com.test.fixed"), R.id.app_version));
        assertFalse(view(R.id.move_app_bottom).isShown());

        // A tap on an app that cannot move only shows a toast; a tap on a movable one opens its
        // system app details page, where the move is done by hand.
        click("com.test.fixed");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("This app can't be moved", ShadowToast.getTextOfLatestToast());
        click("com.test.auto");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.test.auto", page.getDataString());
    }

    @Test
    public void withRootMovesTheConfirmedSelectionToTheSdCardAndReloads() throws Exception {
        File auto = install("com.test.auto", 0, PackageInfo.INSTALL_LOCATION_AUTO);
        // Both apps can move: one with auto location and one preferring external storage.
        File fixed = install("com.test.fixed", 0, PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        start(1, true);

        View row = row("com.test.auto");
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkbox_app_selected).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_move).getVisibility());
        // Move with nothing selected only shows a toast.
        view(R.id.move_app_btn_move).performClick();
        assertEquals("Select the apps to move first", ShadowToast.getTextOfLatestToast());

        click("com.test.auto");
        click("com.test.fixed");
        assertTrue(((CheckBox) row("com.test.auto").findViewById(R.id.checkbox_app_selected)).isChecked());
        // The size in the dialog is formatSize of the two APK lengths added together.
        confirmAndMove(AppUtils.formatSize(auto.length() + fixed.length()), "SD card", 2);
        // Each app is reinstalled with pm install -r -s, which targets the SD card, one command
        // per app.
        assertEquals(Arrays.asList("install -r -s " + auto.getPath(), "install -r -s " + fixed.getPath()),
                Files.readAllLines(pmLog.toPath()));
        // The selection is empty after the reload.
        assertEquals(0, ((MoveAppAdapter) list.getAdapter()).getSelectedCount());
    }

    @Test
    public void typeTwoListsSdCardAppsBackClearsTheSelectionAndAGoneApkIsNotMoved() throws Exception {
        install("com.test.auto", 0, PackageInfo.INSTALL_LOCATION_AUTO);
        File sd = install("com.test.sd", ApplicationInfo.FLAG_EXTERNAL_STORAGE, PackageInfo.INSTALL_LOCATION_AUTO);
        // Only the app flagged as on external storage is listed.
        start(2, true);

        assertEquals(1, list.getCount());
        assertEquals("Move to phone", text(view(R.id.move_app_bottom), R.id.move_app_btn_move));
        CheckBox all = (CheckBox) view(R.id.move_app_select_all);
        // Select-all checks every row; back then clears the selection instead of closing the
        // screen.
        all.performClick();
        assertEquals(1, ((MoveAppAdapter) list.getAdapter()).getSelectedCount());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(all.isChecked());
        assertEquals(0, ((MoveAppAdapter) list.getAdapter()).getSelectedCount());

        click("com.test.sd");
        // Selecting the only row by hand checks the select-all box again.
        assertTrue(all.isChecked());
        String size = AppUtils.formatSize(sd.length());
        // The APK is deleted after its size is read, so the dialog still shows the size but the
        // move reports 0 of 1.
        sd.delete();
        confirmAndMove(size, "phone", 0);
        // The install -r -f command, which targets internal storage, is still logged for the
        // missing file.
        assertEquals(Arrays.asList("install -r -f " + sd.getPath()), Files.readAllLines(pmLog.toPath()));
    }

    @Test
    public void helpExplainsBothWaysHintClosesForGoodAndLeftButtonLeaves() throws Exception {
        // No apps were installed, so the empty view shows.
        start(1, false);
        assertTrue(view(R.id.move_app_empty).isShown());
        ViewGroup buttons = (ViewGroup) view(R.id.action_container);
        // The last action-bar button opens the help dialog; its first content child holds text
        // covering both the root and the no-root way.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        BaseDialog help = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(help instanceof MoveAppFragment.HelpDialog);
        String helpText = ((TextView) help.content.getChildAt(0)).getText().toString();
        assertTrue(helpText.contains("With root") && helpText.contains("Without root"));

        assertTrue(view(R.id.move_app_hint).isShown());
        // Closing the hint is stored: a new activity, even of the other type, starts with it
        // hidden.
        view(R.id.move_app_hint_close).performClick();
        assertFalse(view(R.id.move_app_hint).isShown());
        start(2, false);
        assertFalse(view(R.id.move_app_hint).isShown());

        ((ActionBar) view(R.id.action_bar)).left.performClick();
        // The action bar's left button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsSetTheExtraColumns() throws Exception {
        install("com.test.auto", 0, PackageInfo.INSTALL_LOCATION_AUTO);
        start(1, false);
        assertEquals(View.GONE, row("com.test.auto").findViewById(R.id.app_package).getVisibility());

        ViewGroup buttons = (ViewGroup) view(R.id.action_container);
        // The second-to-last action button opens the options dialog; child 1 of its content is the
        // checkbox for the package column.
        buttons.getChildAt(buttons.getChildCount() - 2).performClick();
        BaseDialog options = (BaseDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) options.content.getChildAt(1)).setChecked(true);
        options.leftButton.performClick();

        // Checking only that box stores 4 under move_app_extra_info, which shows the package
        // column while time and path stay hidden.
        assertEquals(4, PrefsHelper.getInt(activity, "move_app_extra_info", 0));
        View row = row("com.test.auto");
        assertEquals("com.test.auto", text(row, R.id.app_package));
        assertEquals(View.VISIBLE, row.findViewById(R.id.app_package).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.app_time).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.app_path).getVisibility());
    }
}
