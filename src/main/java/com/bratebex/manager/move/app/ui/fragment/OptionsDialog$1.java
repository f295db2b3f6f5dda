package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

/**
 * Dismiss listener for the fragment's OptionsDialog; dismissing it changes nothing.
 */
final class OptionsDialog$1 implements DialogInterface.OnDismissListener
{
    final AppDetailFragment.OptionsDialog optionsDialog;

    OptionsDialog$1(AppDetailFragment.OptionsDialog optionsDialog)
    {
        this.optionsDialog = optionsDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
    }
}
