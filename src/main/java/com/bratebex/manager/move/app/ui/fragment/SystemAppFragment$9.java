package com.bratebex.manager.move.app.ui.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;

final class SystemAppFragment$9 implements View.OnClickListener {
    final SystemAppFragment this_0;
    final ConfirmDialog dialog;

    SystemAppFragment$9(SystemAppFragment fragment,
                        ConfirmDialog fragment1) {
        super();
        this.this_0 = fragment;
        this.dialog = fragment1;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();

        // The task runs only while it is PENDING, because an AsyncTask cannot be executed twice.
        if (this_0.uninstallTask != null
                && AsyncTask.Status.PENDING == this_0.uninstallTask
                .getStatus()) {

            // 0 runs the task, 1 checks every app and 2 unchecks every app; any other result does
            // nothing.
            switch (this_0.uninstallTask.getCheckResult()) {
                case 0:
                    this_0.uninstallTask.execute();
                    break;
                case 1:
                    SystemAppFragment.setAllChecked(this_0, true);
                    break;
                case 2:
                    SystemAppFragment.setAllChecked(this_0, false);
                    break;
            }
        }
    }
}
