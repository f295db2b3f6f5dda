package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;

final class SystemAppFragment$11 implements View.OnClickListener {
    final SystemAppFragment this_0;
    final ConfirmDialog dialog;

    SystemAppFragment$11(SystemAppFragment fragment,
                         ConfirmDialog fragment1) {
        this.this_0 = fragment;
        this.dialog = fragment1;
    }

    public final void onClick(View view) {
        // This cancel path closes the dialog and also clears the current selection.
        this.dialog.dismiss();

        SystemAppFragment.clearSelection(this_0);
    }
}
