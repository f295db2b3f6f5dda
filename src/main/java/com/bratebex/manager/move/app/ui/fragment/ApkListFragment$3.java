package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

final class ApkListFragment$3 implements View.OnClickListener {
	final ApkListFragment this$0;

	ApkListFragment$3(ApkListFragment paramApkListFragment) {
		this$0 = paramApkListFragment;
	}

	@Override
	public void onClick(View paramView) {
		// Tapping shows the options menu held by the fragment.
		this.this$0.optionsMenu.show();
	}
}
