package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

import com.bratebex.manager.move.app.ads.AdsBase;

final class ApkListFragment$SortDialog$2
  implements DialogInterface.OnDismissListener
{
  final ApkListFragment.SortDialog this$1;

  ApkListFragment$SortDialog$2(ApkListFragment.SortDialog paramSortDialog)
  {
    this$1 = paramSortDialog;
  }

  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    // Dismissing the sort dialog only reads the fragment's ads field and changes nothing else.
    AdsBase localAdsBase = this.this$1.this$0.ads;
  }
}
