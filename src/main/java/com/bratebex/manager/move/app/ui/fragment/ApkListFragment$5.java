package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.prefs.PrefsHelper;

final class ApkListFragment$5 implements View.OnClickListener {
	final ApkListFragment this$0;
	final View val$hintView;

	ApkListFragment$5(ApkListFragment paramApkListFragment,
			View paramView) {
		this$0 = paramApkListFragment;
		val$hintView = paramView;
	}

	@Override
	public void onClick(View paramView) {
		// 8 is View.GONE. The stored false keeps the long-press hint hidden on later visits as
		// well.
		this.val$hintView.setVisibility(8);
		PrefsHelper.putBoolean(this.this$0.context,
				"apk_file_show_long_press_hint", false);
	}
}
