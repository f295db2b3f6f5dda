package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.activity.MainActivity;

final class ApkListFragment$1 implements View.OnClickListener {
	final ApkListFragment this$0;

	ApkListFragment$1(ApkListFragment paramApkListFragment) {
		this$0 = paramApkListFragment;
	}

	@Override
	public void onClick(View paramView) {
		// Nothing happens once the fragment is detached from its activity.
		Activity localActivity = this.this$0.getActivity();
		if (localActivity != null) {
			if ((localActivity instanceof MainActivity)) {
				((MainActivity) localActivity).getNavigator().goBack();
			} else {
				// Outside MainActivity the activity is closed; the transition is set right after
				// finish so it applies to this exit.
				localActivity.finish();
				localActivity.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		}
	}
}
