package com.bratebex.manager.move.app.ui.fragment;

import android.content.DialogInterface;

import com.bratebex.manager.move.app.ads.AdsBase;

final class ApkListFragment$ConfirmAction$2 implements
		DialogInterface.OnDismissListener {
	final ApkListFragment.ConfirmAction this$1;

	ApkListFragment$ConfirmAction$2(
			ApkListFragment.ConfirmAction paramConfirmAction) {
		this$1 = paramConfirmAction;
	}

	@Override
	public void onDismiss(DialogInterface paramDialogInterface) {
		// Dismissing the confirm dialog only reads the fragment's ads field and changes nothing.
		AdsBase localAdsBase = this.this$1.this$0.ads;
	}
}
