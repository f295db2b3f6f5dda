/*
 * Dismiss listener for the fragment's action dialog; it keeps a reference to that dialog but its
 * callback leaves the dialog and fragment as they are.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

final class ApkListFragment$ActionDialog$2
  implements DialogInterface.OnDismissListener
{
  final ApkListFragment.ActionDialog actionDialog;

  ApkListFragment$ActionDialog$2(ApkListFragment.ActionDialog actionDialog)
  {
    this.actionDialog = actionDialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // Dismissing this dialog changes no state.
  }
}
