/*
 * Robolectric tests of the APK file browser. setUp writes five test APKs into external storage and
 * its subfolders, each with its own modified time, plus one non-APK file. It installs three of
 * those packages at version code 2, then starts the activity and waits for the scan. The tests
 * check rows, delete, install, the long-press dialog, the options, sort and filter dialogs, the
 * info counts, back handling and the hint. names() reduces the fragment's list to the first letter
 * of each name, so Alpha, Bravo, Charlie reads ABC. Most helpers idle the main looper so that work
 * posted by a click runs before the next assertion.
 */
package com.bratebex.manager.move.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.TestApks;
import com.bratebex.manager.move.app.model.ApkFile;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.ui.activity.ApkFileActivity;
import com.bratebex.manager.move.app.ui.dialog.BaseDialog;
import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;
import com.bratebex.manager.move.app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApkListFragmentTest {
    private File root;
    private ApkFileActivity activity;
    private ApkListFragment fragment;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Robolectric supplies the external storage root, and every file below is placed under it.
        root = Environment.getExternalStorageDirectory();
        // Labels start with A to E, matching the order the list shows by default. The last
        // argument sets modified times so that newest first gives B(5), D(4), C(3), E(2), A(1).
        apk("newer.apk", "t.newer", 3, "Alpha", 1);
        apk("a/b/old.apk", "t.old", 1, "Bravo", 5);
        apk("a/same.apk", "t.same", 2, "Charlie", 3);
        apk("Download/fresh.apk", "t.fresh", 1, "Delta", 4);
        apk("Download/x/fresh2.apk", "t.fresh.second.with.a.longer.name", 1, "Echo", 2);
        // This file has no apk extension and the scan leaves it out, so the list holds five
        // entries.
        Files.write(new File(root, "notes.txt").toPath(), "no apk".getBytes());
        // Installs three of the packages at version code 2, so their files compare as newer (code
        // 3), older (code 1) and the same (code 2).
        install("t.newer", "newer.apk", "Alpha");
        install("t.old", "a/b/old.apk", "Bravo");
        install("t.same", "a/same.apk", "Charlie");
        start();
    }

    private void apk(String path, String pkg, int code, String label, long time) throws Exception {
        File file = TestApks.make(new File(root, path), pkg, code, String.valueOf(code), label);
        // The time is scaled by 1,000,000 ms, so time 5 becomes 5,000,000 ms.
        file.setLastModified(time * 1000000);
    }

    // Robolectric reads the label of an installed package's archive from strings set per package.
    private void install(String pkg, String path, String label) {
        // Reads the label resource id the archive declares, so the same id can be given a string
        // for the installed package.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        int labelRes = pm.getPackageArchiveInfo(new File(root, path).getPath(), 0).applicationInfo.labelRes;
        // The installed package's version code is set to 2 on the returned info, and the list
        // compares each file's code against it.
        TestApks.install(pkg, label, "2", 0, new File(root, "x")).versionCode = 2;
        shadowOf(pm).addStringResource(pkg, labelRes, label);
    }

    /**
     * Builds a fresh activity, takes the fragment from its container and waits until the scan has
     * finished. Calling it again stands for a new launch.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(ApkFileActivity.class).setup().get();
        fragment = (ApkListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        list = (ListView) activity.findViewById(R.id.list);
        waitForLoad();
    }

    private void waitForLoad() throws Exception {
        View loading = activity.findViewById(R.id.loading);
        // Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper so results
        // posted by the background scan are applied. On timeout it returns quietly, leaving later
        // assertions to fail.
        for (int i = 0; i < 500 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (ApkFile apkFile : fragment.apkFiles) {
            names.append(apkFile.name.charAt(0));
        }
        return names.toString();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs anything the click posted to the main thread before the caller
     * inspects the result.
     */
    private View click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private BaseDialog dialogRows() {
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Picks one of the last two action bar children: index 0 is the second to last (the info
     * button), and index 1 is the last (the options menu). With five children these are children 3
     * and 4.
     */
    private View actionButton(int index) {
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.action_container);
        return buttons.getChildAt(buttons.getChildCount() - 2 + index);
    }

    /**
     * Takes the next launched intent and checks that it is a VIEW of the file URI with the APK
     * MIME type. It then returns RESULT_OK as the installer would, which lets the fragment move
     * on. waitForLoad covers a rescan if one shows the loading view.
     */
    private void assertInstallerGets(String path) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(root, path)), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        waitForLoad();
    }

    @Test
    public void listsApkFilesInSubfoldersWithTheirStateAgainstTheInstalledApp() {
        assertEquals("ABCDE", names());
        // Row states follow the version comparison: Alpha (3 against 2) is newer, Bravo (1 against
        // 2) is older and Charlie (2 against 2) is installed. Delta and Echo are not installed, so
        // their state text is empty and hidden.
        String[] states = { "Newer version", "Older version", "Installed", "", "" };
        for (int i = 0; i < states.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            ApkFile apkFile = fragment.apkFiles.get(i);
            assertEquals(states[i], text(row, R.id.install_state));
            assertEquals(states[i].isEmpty() ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.install_state).getVisibility());
            assertEquals(AppUtils.formatSize(new File(apkFile.path).length()), text(row, R.id.app_size));
            assertTrue(((ImageView) row.findViewById(R.id.app_icon)).getDrawable() != null);
        }
        // Bravo's version column shows its version name 1 as Version 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bravo", text(row, R.id.app_name));
        assertEquals("Version 1", text(row, R.id.app_version));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheCheckedFilesFromDiskAndList() {
        // With nothing checked, delete only shows a toast.
        click(activity.findViewById(R.id.btn_delete));
        assertEquals("No file is checked", ShadowToast.getTextOfLatestToast());
        // Clicking row 3 twice turns its check on and then off again.
        list.performItemClick(null, 3, 3);
        list.performItemClick(null, 3, 3);
        assertFalse(fragment.apkFiles.get(3).checked);
        // Checks Alpha and Delta. The files stay on disk until the confirm dialog's left button is
        // pressed; after that both are gone and BCE remain.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 3);
        click(activity.findViewById(R.id.btn_delete));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(new File(root, "newer.apk").exists());
        click(dialog.leftButton);
        assertFalse(dialog.isShowing());
        assertFalse(new File(root, "newer.apk").exists());
        assertFalse(new File(root, "Download/fresh.apk").exists());
        assertEquals("BCE", names());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void installHandsTheCheckedFilesToTheInstallerOneAfterAnother() throws Exception {
        // With nothing checked, install shows a toast and launches nothing.
        click(activity.findViewById(R.id.btn_install));
        assertEquals("No file is checked", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Checks Bravo and Charlie. The installer gets them in list order, the second only after
        // the first one's result comes back, and no third intent follows.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        click(activity.findViewById(R.id.btn_install));
        assertInstallerGets("a/b/old.apk");
        assertInstallerGets("a/same.apk");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressOffersToInstallOrDeleteThatFile() throws Exception {
        // Long-pressing Charlie and choosing the first dialog row hands that file to the
        // installer.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        click(dialogRows().content.getChildAt(0));
        assertInstallerGets("a/same.apk");
        // On Alpha, the action dialog carries the label as its title. Its second row deletes the
        // file straight away, with no confirm step between the click and the check.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        BaseDialog dialog = dialogRows();
        assertTrue(dialog instanceof ApkListFragment.ActionDialog);
        assertEquals("Alpha", dialog.titleText.getText().toString());
        click(dialog.content.getChildAt(1));
        assertFalse(new File(root, "newer.apk").exists());
        assertEquals("BCDE", names());
    }

    @Test
    public void optionsMenuShowsColumnsSortsAndChecksAllFilesOfOneState() {
        // The last action button opens the fragment's options menu. Its first three rows switch on
        // extra columns, which are stored together as 14 under apk_file_extra_info, and a row then
        // shows package, full path and time.
        click(actionButton(1));
        BaseDialog menu = dialogRows();
        assertTrue(menu == fragment.optionsMenu && menu.isShowing());
        for (int i = 0; i < 3; i++) {
            click(menu.content.getChildAt(i));
        }
        assertEquals(14, PrefsHelper.getInt(activity, "apk_file_extra_info", 0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("t.newer", text(row, R.id.app_package));
        assertEquals(new File(root, "newer.apk").getPath(), text(row, R.id.app_path));
        assertEquals(View.VISIBLE, row.findViewById(R.id.app_time).getVisibility());

        // Alpha is checked before sorting, and that check is still the only one counted at the
        // end.
        list.performItemClick(null, 0, 0);
        // Row 3 opens the sort dialog, and its third choice orders newest first, giving BDCEA from
        // the modified times set in setUp.
        click(menu.content.getChildAt(3));
        click(dialogRows().content.getChildAt(2));
        assertEquals("BDCEA", names());
        // The menu is shown again before each further choice.
        fragment.optionsMenu.show();
        click(menu.content.getChildAt(3));
        // The second sort choice orders by size, largest first. Echo leads because its file is the
        // largest here, and the loop checks that sizes never grow further down the list.
        click(dialogRows().content.getChildAt(1));
        assertEquals("E", names().substring(0, 1));
        for (int i = 1; i < fragment.apkFiles.size(); i++) {
            assertTrue(fragment.apkFiles.get(i - 1).size >= fragment.apkFiles.get(i).size);
        }

        fragment.optionsMenu.show();
        // Row 4 opens the filter dialog. Its first row checks both not-installed files (Delta and
        // Echo), a second click unchecks them, and the row text updates each time. The checked
        // count of 1 is Alpha, checked before the sorts, which the filter leaves alone.
        click(menu.content.getChildAt(4));
        BaseDialog filter = dialogRows();
        click(filter.content.getChildAt(0));
        assertEquals("Not installed: 2 of 2 checked", ((TextView) filter.content.getChildAt(0)).getText());
        click(filter.content.getChildAt(0));
        assertEquals("Not installed: 0 of 2 checked", ((TextView) filter.content.getChildAt(0)).getText());
        assertEquals(1, fragment.adapter.getCheckedCount());
    }

    @Test
    public void infoDialogCountsTheFilesInEachState() {
        // The first of the two buttons opens the info dialog. Its rows count Delta and Echo as not
        // installed and one file in each other state.
        click(actionButton(0));
        BaseDialog info = dialogRows();
        assertTrue(info instanceof ApkListFragment.InfoDialog);
        String[] rows = { "Not installed: 2", "Older version: 1", "Installed: 1", "Newer version: 1" };
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) info.content.getChildAt(i)).getText());
        }
    }

    @Test
    public void backUnchecksFirstAndTheHintStaysClosed() throws Exception {
        // With a row checked, the first back press only unchecks it and the activity stays; the
        // second press finishes it.
        list.performItemClick(null, 0, 0);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, fragment.adapter.getCheckedCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The closed hint stays GONE on a new launch, so the choice is saved rather than held only
        // in the view.
        click(activity.findViewById(R.id.hint_close));
        assertEquals(View.GONE, activity.findViewById(R.id.long_press_hint).getVisibility());
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.long_press_hint).getVisibility());
    }
}
