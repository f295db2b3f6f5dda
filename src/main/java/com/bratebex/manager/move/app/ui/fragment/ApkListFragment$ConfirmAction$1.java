/*
 * Confirm-button handler that first dismisses its dialog and then calls the fragment's onConfirmed
 * through the ConfirmAction's fragment reference, so the dialog is closed before the confirmed
 * work runs.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;

final class ApkListFragment$ConfirmAction$1 implements View.OnClickListener {
	final ApkListFragment.ConfirmAction confirmAction;
	final ConfirmDialog dialog;

	ApkListFragment$ConfirmAction$1(
			ApkListFragment.ConfirmAction confirmAction,
			ConfirmDialog dialog) {
		this.confirmAction = confirmAction;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
		this.confirmAction.fragment.onConfirmed();
	}
}
