/*
 * Click handler that opens the fragment's InfoDialog on its current activity.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

final class ApkListFragment$4 implements View.OnClickListener {
	final ApkListFragment fragment;

	ApkListFragment$4(ApkListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Activity activity = this.fragment.getActivity();
		if (activity != null) {
			// The dialog is built first but shown only while the activity is not finishing, so no
			// window opens on a closing activity.
			ApkListFragment.InfoDialog dialog = this.fragment.new InfoDialog(activity);
			if (!activity.isFinishing()) {
				dialog.show();
			}
		}
	}
}
