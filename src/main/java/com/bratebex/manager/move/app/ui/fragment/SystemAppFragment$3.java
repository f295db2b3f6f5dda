/*
 * Same back-key handling as the other dialog key listener: back dismisses the dialog, clears the
 * selection and is consumed. Other keys fall through with false.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SystemAppFragment$3 implements DialogInterface.OnKeyListener {
    final SystemAppFragment fragment;

    SystemAppFragment$3(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();

            SystemAppFragment.clearSelection(fragment);
            return true;
        }
        return false;
    }
}
