/*
 * Dismiss listener for the filter dialog; it keeps a reference to that dialog and its callback
 * leaves everything unchanged.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

final class ApkListFragment$FilterDialog$2
  implements DialogInterface.OnDismissListener
{
  final ApkListFragment.FilterDialog filterDialog;

  ApkListFragment$FilterDialog$2(ApkListFragment.FilterDialog filterDialog)
  {
    this.filterDialog = filterDialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // Dismissing the filter dialog changes no state here.
  }
}
