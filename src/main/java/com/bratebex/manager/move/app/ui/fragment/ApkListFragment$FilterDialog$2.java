package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

import com.bratebex.manager.move.app.ads.AdsBase;

final class ApkListFragment$FilterDialog$2
  implements DialogInterface.OnDismissListener
{
  final ApkListFragment.FilterDialog this$1;

  ApkListFragment$FilterDialog$2(ApkListFragment.FilterDialog paramFilterDialog)
  {
    this$1 = paramFilterDialog;
  }

  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    // Dismissing the filter dialog only reads the fragment's ads field; no other state changes
    // here.
    AdsBase localAdsBase = this.this$1.this$0.ads;
  }
}
