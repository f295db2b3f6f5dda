/*
 * Confirm click: dismisses the dialog, then runs the uninstall task only if it exists and is still
 * PENDING. AsyncTask.execute throws IllegalStateException on a running or finished task, so a
 * repeated click does nothing.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;

// ok click
final class SystemAppFragment$2 implements View.OnClickListener {
    final SystemAppFragment fragment;
    final ConfirmDialog dialog;

    SystemAppFragment$2(SystemAppFragment fragment,
                        ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();

        if (fragment.uninstallTask != null
                && AsyncTask.Status.PENDING == fragment.uninstallTask
                .getStatus()) {
            fragment.uninstallTask.execute();
        }
    }
}
