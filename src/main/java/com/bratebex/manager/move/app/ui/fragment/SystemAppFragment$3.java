package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SystemAppFragment$3 implements DialogInterface.OnKeyListener {
    final SystemAppFragment this_0;

    SystemAppFragment$3(SystemAppFragment fragment) {
        this.this_0 = fragment;
    }

    public final boolean onKey(DialogInterface dialog, int i, KeyEvent keyevent) {
        // Back closes the dialog and clears the selection. Returning true consumes the key, so the
        // dialog's own back handling does not run.
        if (i == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();

            SystemAppFragment.clearSelection(this_0);
            return true;
        }
        return false;
    }
}
