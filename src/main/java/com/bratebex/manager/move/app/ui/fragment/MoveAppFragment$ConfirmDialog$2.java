package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

final class MoveAppFragment$ConfirmDialog$2 implements
        DialogInterface.OnDismissListener {
    /**
     * The ConfirmDialog this listener belongs to; dismissing it changes nothing.
     */
    final MoveAppFragment.ConfirmDialog confirmDialog;

    public void onDismiss(DialogInterface dialog) {
    }

    MoveAppFragment$ConfirmDialog$2(MoveAppFragment.ConfirmDialog confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

}
