package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

import com.bratebex.manager.move.app.ads.AdsBase;

final class SystemAppFragment$UninstallDialog$2 implements
        DialogInterface.OnDismissListener {
    /**
     * Holds the UninstallDialog so the fragment's ads field can be reached on dismiss.
     */
    final SystemAppFragment.UninstallDialog uninstallDialog;

    public void onDismiss(DialogInterface dialog) {
        AdsBase ads = uninstallDialog.fragment.ads;
    }

    SystemAppFragment$UninstallDialog$2(SystemAppFragment.UninstallDialog uninstalldialog) {
        this.uninstallDialog = uninstalldialog;
    }

}
