/*
 * Drives DirectoryChooserActivity under Robolectric. Primary storage is set to the volume root
 * taken from the app's external files folder, which holds folders a (with inner), b and c plus one
 * file. The tests read DirectoryItem names from the list adapter and the current-folder label, and
 * press action-bar buttons counted from the end. They cover sorted browsing and stopping at the
 * root, the new-folder dialog, returning a folder in the result intent, and the SD card dialog
 * shown for two different roots.
 */
package com.bratebex.manager.move.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.model.DirectoryItem;
import com.bratebex.manager.move.app.ui.dialog.SdCardDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserActivityTest {
    private String root;
    private DirectoryChooserActivity activity;
    private ListView list;

    @Before
    public void makeFolders() throws Exception {
        // The state is set to mounted before the files folder is requested, so getExternalFilesDir
        // returns a path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String files = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
        // Cutting at /Android/data/ gives the same root that getStoragePaths derives, so primary
        // storage and the files volume match.
        File dir = new File(files.substring(0, files.indexOf("/Android/data/")));
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        // The current-folder label ends folders with a slash, so root does too.
        root = dir.getPath() + "/";
        new File(dir, "b").mkdirs();
        new File(dir, "a/inner").mkdirs();
        new File(dir, "c").mkdirs();
        // The plain file checks that only folders are listed.
        new File(dir, "file.txt").createNewFile();
    }

    private void start() {
        activity = Robolectric.buildActivity(DirectoryChooserActivity.class).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    private String folders() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((DirectoryItem) list.getAdapter().getItem(i)).name).append(' ');
        }
        return names.toString().trim();
    }

    private String current() {
        return ((TextView) activity.findViewById(R.id.current_directory)).getText().toString();
    }

    private void clickActionBar(int fromEnd) {
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.action_container);
        // fromEnd 1 is the last button, which makes a folder, and 2 is the one before it, which
        // goes up.
        buttons.getChildAt(buttons.getChildCount() - fromEnd).performClick();
    }

    @Test
    public void browsesFoldersSortedByNameAndGoesUpToTheRoot() {
        start();
        // Only one storage root exists, so no SD card dialog opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SdCardDialog);
        assertEquals(root, current());
        // Android is the folder made by getExternalFilesDir. Sorting ignores case, which puts it
        // between a and b.
        assertEquals("a Android b c", folders());

        // Row 0 is a; clicking it opens that folder.
        list.performItemClick(null, 0, 0);
        assertEquals(root + "a/", current());
        assertEquals("inner", folders());

        clickActionBar(2);
        assertEquals(root, current());
        // Going up at the root leaves the folder unchanged and shows the root toast.
        clickActionBar(2);
        assertEquals(root, current());
        assertEquals(activity.getString(R.string.directory_chooser_toast_root_directory),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makesANewFolderButNotWithAnEmptyName() {
        start();
        clickActionBar(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With an empty name, the confirm button keeps the dialog open and makes nothing.
        dialog.findViewById(R.id.btn_left).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("a Android b c", folders());

        EditText name = (EditText) dialog.findViewById(R.id.folder_name);
        name.setText("backupsx");
        // The cursor goes to the end so that DEL removes the final x, leaving backups. Idling the
        // main looper first runs posted work before the key events.
        name.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        dialog.findViewById(R.id.btn_left).performClick();
        // A non-empty name closes the dialog, creates the folder and lists it in sorted order.
        assertFalse(dialog.isShowing());
        assertTrue(new File(root + "backups").isDirectory());
        assertEquals("a Android b backups c", folders());
    }

    @Test
    public void returnsTheCurrentFolderOrARowsFolder() {
        start();
        list.performItemClick(null, 0, 0);
        // With a opened, btn_right finishes the activity with RESULT_OK and returns the current
        // folder as extra_directory.
        activity.findViewById(R.id.btn_right).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(root + "a/", shadowOf(activity).getResultIntent().getStringExtra("extra_directory"));

        start();
        // Row 2 is b. Its own select button returns that row's folder, not the current one.
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.btn_select).performClick();
        assertEquals(root + "b/", shadowOf(activity).getResultIntent().getStringExtra("extra_directory"));
    }

    @Test
    public void offersTheSdCardChooserWithTwoWritableRoots() throws Exception {
        String card = root;
        // Primary storage moves to a new temp folder while the files volume still gives the old
        // root, so there are two different roots and the SD card dialog opens.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("phone"));
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SdCardDialog);
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.content);
        // The last row is the files volume root, listed after the primary one; choosing it opens
        // that volume.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertEquals(card, current());
        assertEquals("a Android b c", folders());
    }
}
