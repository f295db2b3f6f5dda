/*
 * Dismiss listener for the uninstall dialog with an empty callback, so a dismissal leaves the
 * fragment's task and selection as they were.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

final class SystemAppFragment$UninstallDialog$2 implements
        DialogInterface.OnDismissListener {
    /**
     * The dialog this listener belongs to; dismissing it changes nothing.
     */
    final SystemAppFragment.UninstallDialog uninstallDialog;

    public void onDismiss(DialogInterface dialog) {
    }

    SystemAppFragment$UninstallDialog$2(SystemAppFragment.UninstallDialog uninstallDialog) {
        this.uninstallDialog = uninstallDialog;
    }

}
