package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.ui.dialog.CommonDialog;

final class ApkListFragment$ConfirmAction$1 implements View.OnClickListener {
	final ApkListFragment.ConfirmAction this$1;
	final CommonDialog val$dialog;

	ApkListFragment$ConfirmAction$1(
			ApkListFragment.ConfirmAction paramConfirmAction,
			CommonDialog paramDialog) {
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
