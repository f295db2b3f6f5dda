package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

/**
 * Dismiss listener for the fragment's MenuDialog; dismissing it changes nothing.
 */
final class MenuDialog$2 implements DialogInterface.OnDismissListener
{
    final AppDetailFragment.MenuDialog menuDialog;

    MenuDialog$2(AppDetailFragment.MenuDialog menuDialog)
    {
        this.menuDialog = menuDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
    }
}
