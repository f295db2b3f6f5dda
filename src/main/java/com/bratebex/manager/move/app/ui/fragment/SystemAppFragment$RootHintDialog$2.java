package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

import com.bratebex.manager.move.app.ads.AdsBase;

final class SystemAppFragment$RootHintDialog$2 implements
        DialogInterface.OnDismissListener {
    /**
     * Holds the RootHintDialog so the fragment's ads field can be reached on dismiss.
     */
    final SystemAppFragment.RootHintDialog rootHintDialog;

    public void onDismiss(DialogInterface dialog) {
        AdsBase ads = rootHintDialog.fragment.ads;
    }

    SystemAppFragment$RootHintDialog$2(SystemAppFragment.RootHintDialog rootHintdialog) {
        super();
        this.rootHintDialog = rootHintdialog;
    }
}
