/*
 * Robolectric tests of the recycle bin screen. Each test places APKs in the recycle bin folder and
 * stores, for each one, a source path keyed by the APK path plus RecycleBinActivity.SOURCE. The
 * test then opens the activity, waits for its list to load, and drives selection, restore or a
 * confirmed delete before checking the files on disk. Polling and the system-app list helpers come
 * from SystemAppFragmentTest, which the restore test also uses to see how the restored app is
 * labelled.
 */
package com.bratebex.manager.move.app.ui.activity;

import static com.bratebex.manager.move.app.ui.fragment.SystemAppFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.TestApks;
import com.bratebex.manager.move.app.cache.CacheDirUtils;
import com.bratebex.manager.move.app.model.AppInfo;
import com.bratebex.manager.move.app.ui.dialog.BaseDialog;
import com.bratebex.manager.move.app.ui.fragment.SystemAppFragmentTest;
import com.bratebex.manager.move.app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an APK named after the package in the recycle bin folder, with version code 1 and
     * version name 1.0. It also stores the path the APK was removed from; the restore test expects
     * the file to come back to that path.
     */
    private File removed(String pkg, String label, File source) throws Exception {
        File apk = TestApks.make(new File(RecycleBinActivity.getRecycleBinDir(context), pkg + ".apk"),
                pkg, 1, "1.0", label);
        AppUtils.putObject(apk.getPath() + RecycleBinActivity.SOURCE, source.getPath());
        return apk;
    }

    /**
     * The list is ready once the loading view is GONE; waitFor keeps polling until then.
     */
    private ListView open(RecycleBinActivity activity) throws Exception {
        View loading = activity.findViewById(R.id.recycle_bin_loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        return (ListView) activity.findViewById(R.id.recycle_bin_list);
    }

    /**
     * A null convertView makes the adapter inflate a fresh row bound to the current data, so a row
     * fetched earlier would not show later check changes. That is why each check reads a new row.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static boolean checked(ListView list, int i) {
        return ((CheckBox) row(list, i).findViewById(R.id.checkbox_app_selected)).isChecked();
    }

    @Test
    public void restoresTheSelectionWhereItCameFrom() throws Exception {
        // The source folder is created first; the file itself does not exist until restore writes
        // it.
        File source = new File(context.getFilesDir(), "system/app/Foo.apk");
        source.getParentFile().mkdirs();
        File apk = removed("com.example.foo", "Foo", source);
        // Points the app cache folder at a separate folder under the files dir, apart from the
        // source folder.
        CacheDirUtils.setAppCacheDir(context, context.getFilesDir() + "/other/");
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        ListView list = open(activity);

        assertEquals("Foo", ((TextView) row(list, 0).findViewById(R.id.app_name)).getText().toString());
        assertEquals(AppUtils.formatSize(apk.length()),
                ((TextView) row(list, 0).findViewById(R.id.app_size)).getText().toString());
        // The select button toggles between checking every row and checking none, and its label
        // changes to match. After the first click all rows are checked and the button reads Select
        // none.
        Button select = (Button) activity.findViewById(R.id.recycle_bin_btn_select);
        select.performClick();
        assertTrue(checked(list, 0));
        assertEquals("Select none", select.getText().toString());
        select.performClick();
        assertFalse(checked(list, 0));
        // A single item click toggles just that row.
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(checked(list, 0));

        // Restore runs in the background, and the empty view becoming visible marks that the only
        // item has left the list. Afterwards the APK is back at its source path and gone from the
        // bin.
        activity.findViewById(R.id.recycle_bin_btn_restore).performClick();
        waitFor(() -> activity.findViewById(R.id.recycle_bin_empty).getVisibility() == View.VISIBLE);
        assertTrue(source.exists());
        assertFalse(apk.exists());

        // Registering the restored file as an installed system app puts it in the system list,
        // where its type column reads Just restored.
        TestApks.install("com.example.foo", "Foo", "1.0", ApplicationInfo.FLAG_SYSTEM, source);
        ListView systemList = SystemAppFragmentTest.open(
                Robolectric.buildActivity(SystemAppActivity.class).setup().get());
        assertEquals("Just restored",
                ((TextView) SystemAppFragmentTest.row(systemList, "Foo").findViewById(R.id.app_type)).getText().toString());
    }

    @Test
    public void deletesTheSelectionForGoodAfterAConfirm() throws Exception {
        // These source paths are only recorded; this test never writes to them.
        File first = removed("com.example.a", "A", new File("/system/app/A.apk"));
        File second = removed("com.example.b", "B", new File("/system/app/B.apk"));
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        ListView list = open(activity);
        // Only the first row, A, is checked, so the confirm message counts one app.
        list.performItemClick(row(list, 0), 0, 0);

        activity.findViewById(R.id.recycle_bin_btn_delete).performClick();
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the 1 selected apps for good?",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertTrue(first.exists());
        // The dialog's left button confirms, and the list becomes visible again when deletion
        // ends.
        dialog.leftButton.performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertFalse(first.exists());
        // The stored source record beside the deleted APK is removed with it. The unchecked B
        // stays on disk and remains the only list item.
        assertFalse(new File(first.getPath() + RecycleBinActivity.SOURCE).exists());
        assertTrue(second.exists());
        assertEquals(1, list.getCount());
        assertEquals("B", ((AppInfo) list.getItemAtPosition(0)).label);
    }
}
