package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

final class ApkListFragment$4 implements View.OnClickListener {
	final ApkListFragment this$0;

	ApkListFragment$4(ApkListFragment paramApkListFragment) {
		this$0 = paramApkListFragment;
	}

	@Override
	public void onClick(View paramView) {
		Activity localActivity = this.this$0.getActivity();
		if (localActivity != null) {
			// A new InfoDialog is built on every tap.
			ApkListFragment.InfoDialog localInfoDialog = this.this$0.new InfoDialog(localActivity);
			// No dialog is shown while the activity is finishing, since it would be attached to a
			// closing window.
			if (!localActivity.isFinishing()) {
				localInfoDialog.show();
			}
		}
	}
}
