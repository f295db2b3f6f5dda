package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

final class SystemAppFragment$RootHintDialog$2 implements
        DialogInterface.OnDismissListener {
    /**
     * The dialog this listener belongs to; dismissing it changes nothing.
     */
    final SystemAppFragment.RootHintDialog rootHintDialog;

    public void onDismiss(DialogInterface dialog) {
    }

    SystemAppFragment$RootHintDialog$2(SystemAppFragment.RootHintDialog rootHintDialog) {
        this.rootHintDialog = rootHintDialog;
    }
}
