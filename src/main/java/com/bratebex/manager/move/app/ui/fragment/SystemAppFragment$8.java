/*
 * Cancel click for a confirm dialog: dismisses it and then clears the fragment's selection through
 * clearSelection.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;

final class SystemAppFragment$8 implements View.OnClickListener {
    final SystemAppFragment fragment;
    final ConfirmDialog dialog;

    SystemAppFragment$8(SystemAppFragment fragment,
                        ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();

        SystemAppFragment.clearSelection(fragment);
    }
}
