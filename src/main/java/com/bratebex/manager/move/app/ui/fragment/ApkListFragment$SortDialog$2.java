/*
 * Dismiss listener for the sort dialog; it stores the dialog it belongs to and its callback does
 * no work.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

final class ApkListFragment$SortDialog$2
  implements DialogInterface.OnDismissListener
{
  final ApkListFragment.SortDialog sortDialog;

  ApkListFragment$SortDialog$2(ApkListFragment.SortDialog sortDialog)
  {
    this.sortDialog = sortDialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // Dismissing the sort dialog changes nothing.
  }
}
