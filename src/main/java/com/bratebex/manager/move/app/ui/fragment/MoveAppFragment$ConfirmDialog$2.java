package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

import com.bratebex.manager.move.app.ads.AdsBase;

final class MoveAppFragment$ConfirmDialog$2 implements
        DialogInterface.OnDismissListener {
    /**
     * The enclosing ConfirmDialog, used to reach its fragment's ads field on dismiss.
     */
    final MoveAppFragment.ConfirmDialog this_0;

    public void onDismiss(DialogInterface dialog) {
        AdsBase ads = this_0.this_0.ads;
    }

    MoveAppFragment$ConfirmDialog$2(MoveAppFragment.ConfirmDialog confirmdialog) {
        this.this_0 = confirmdialog;
    }

}
