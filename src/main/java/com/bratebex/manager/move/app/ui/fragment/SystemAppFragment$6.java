/*
 * Opens the fragment's inner MoreOptionsDialog. With no activity nothing happens, and the dialog
 * is shown only while the activity is not finishing, since a window needs a live activity.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

// 更多
final class SystemAppFragment$6 implements View.OnClickListener {
    final SystemAppFragment fragment;

    SystemAppFragment$6(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            SystemAppFragment.MoreOptionsDialog dialog = this.fragment.new MoreOptionsDialog(activity);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }
}
