package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

import com.bratebex.manager.move.app.ads.AdsBase;

/**
 * Dismiss listener for the fragment's MenuDialog. It reaches the fragment's ads field through the
 * dialog's outer instance.
 */
final class MenuDialog$2 implements DialogInterface.OnDismissListener
{
    final AppDetailFragment.MenuDialog this$1;

    MenuDialog$2(AppDetailFragment.MenuDialog dialog)
    {
        this$1 = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface)
    {
        AdsBase ads = this$1.this$0.ads;
    }
}
