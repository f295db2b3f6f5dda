package com.bratebex.manager.move.app.ui.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;

// ok click
final class SystemAppFragment$2 implements View.OnClickListener {
    final SystemAppFragment this_0;
    final ConfirmDialog dialog;

    SystemAppFragment$2(SystemAppFragment fragment,
                        ConfirmDialog fragment1) {
        this.this_0 = fragment;
        this.dialog = fragment1;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();

        // An AsyncTask can run only once, and executing it when it is not PENDING throws
        // IllegalStateException, so a repeated click does nothing.
        if (this_0.uninstallTask != null
                && AsyncTask.Status.PENDING == this_0.uninstallTask
                .getStatus()) {
            this_0.uninstallTask.execute();
        }
    }
}
