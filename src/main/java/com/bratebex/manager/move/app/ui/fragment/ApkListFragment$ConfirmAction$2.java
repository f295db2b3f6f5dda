/*
 * Dismiss listener for the confirm dialog; it holds the ConfirmAction it was created with but
 * never reads it.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

final class ApkListFragment$ConfirmAction$2 implements
		DialogInterface.OnDismissListener {
	final ApkListFragment.ConfirmAction confirmAction;

	ApkListFragment$ConfirmAction$2(
			ApkListFragment.ConfirmAction confirmAction) {
		this.confirmAction = confirmAction;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing the confirm dialog changes nothing.
	}
}
