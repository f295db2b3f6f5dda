/*
 * Confirm click that dismisses the dialog and, if the uninstall task exists and is still PENDING,
 * acts on getCheckResult. A result of 0 runs the task, 1 checks every item and 2 unchecks every
 * item, while any other result does nothing.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;

final class SystemAppFragment$9 implements View.OnClickListener {
    final SystemAppFragment fragment;
    final ConfirmDialog dialog;

    SystemAppFragment$9(SystemAppFragment fragment,
                        ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();

        if (fragment.uninstallTask != null
                && AsyncTask.Status.PENDING == fragment.uninstallTask
                .getStatus()) {

            // Only 0 calls execute, so after 1 or 2 the task stays PENDING and the guard above
            // still passes on a later click.
            switch (fragment.uninstallTask.getCheckResult()) {
                case 0:
                    fragment.uninstallTask.execute();
                    break;
                case 1:
                    SystemAppFragment.setAllChecked(fragment, true);
                    break;
                case 2:
                    SystemAppFragment.setAllChecked(fragment, false);
                    break;
            }
        }
    }
}
