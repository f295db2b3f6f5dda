package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.prefs.PrefsHelper;

final class ApkListFragment$5 implements View.OnClickListener {
	final ApkListFragment fragment;
	final View hintView;

	ApkListFragment$5(ApkListFragment fragment,
			View hintView) {
		this.fragment = fragment;
		this.hintView = hintView;
	}

	@Override
	public void onClick(View view) {
		// The stored false keeps the long-press hint hidden on later visits as well.
		this.hintView.setVisibility(View.GONE);
		PrefsHelper.putBoolean(this.fragment.context,
				"apk_file_show_long_press_hint", false);
	}
}
