package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;

final class ApkListFragment$ConfirmAction$1 implements View.OnClickListener {
	final ApkListFragment.ConfirmAction this$1;
	final ConfirmDialog val$dialog;

	ApkListFragment$ConfirmAction$1(
			ApkListFragment.ConfirmAction paramConfirmAction,
			ConfirmDialog paramDialog) {
		this$1 = paramConfirmAction;
		val$dialog = paramDialog;
	}

	@Override
	public void onClick(View paramView) {
		// The prompt is dismissed before onConfirmed runs, so the confirmed action starts with the
		// dialog already closed.
		this.val$dialog.dismiss();
		this.this$1.this$0.onConfirmed();
	}
}
