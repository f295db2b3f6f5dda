package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;

final class SystemAppFragment$8 implements View.OnClickListener {
    final SystemAppFragment this_0;
    final ConfirmDialog dialog;

    SystemAppFragment$8(SystemAppFragment fragment,
                        ConfirmDialog fragment1) {
        super();
        this.this_0 = fragment;
        this.dialog = fragment1;
    }

    public final void onClick(View view) {
        // This cancel path closes the dialog and also clears the current selection.
        this.dialog.dismiss();

        SystemAppFragment.clearSelection(this_0);
    }
}
