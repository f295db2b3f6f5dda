/*
 * Back-button click handler: a MainActivity host goes back through its navigator, and any other
 * host finishes with a slide-out transition.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.activity.MainActivity;

final class ApkListFragment$1 implements View.OnClickListener {
	final ApkListFragment fragment;

	ApkListFragment$1(ApkListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// Clicks arriving after the fragment is detached do nothing, because getActivity is then
		// null.
		Activity activity = this.fragment.getActivity();
		if (activity != null) {
			if (activity instanceof MainActivity) {
				((MainActivity) activity).getNavigator().goBack();
			} else {
				activity.finish();
				// The transition override is called right after finish so the exit animation
				// applies to that finish.
				activity.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		}
	}
}
