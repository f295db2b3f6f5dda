package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

import com.bratebex.manager.move.app.ads.AdsBase;

/**
 * Dismiss listener for the fragment's OptionsDialog. It reaches the fragment's ads field through
 * the dialog's outer instance.
 */
final class OptionsDialog$1 implements DialogInterface.OnDismissListener
{
    final AppDetailFragment.OptionsDialog this$1;

    OptionsDialog$1(AppDetailFragment.OptionsDialog dialog)
    {
        this$1 = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface)
    {
        AdsBase ads = this$1.this$0.ads;
    }
}
