package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

import com.bratebex.manager.move.app.ads.AdsBase;

final class ApkListFragment$ActionDialog$2
  implements DialogInterface.OnDismissListener
{
  final ApkListFragment.ActionDialog this$1;

  ApkListFragment$ActionDialog$2(ApkListFragment.ActionDialog paramActionDialog)
  {
    this$1 = paramActionDialog;
  }

  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    // Dismissing this dialog only reads the fragment's ads field; no other state changes.
    AdsBase localAdsBase = this.this$1.this$0.ads;
  }
}
