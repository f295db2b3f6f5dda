/*
 * Opens the fragment's inner HelpDialog. It does nothing when the fragment is detached, and shows
 * the dialog only while the activity is not finishing, since a window needs a live activity.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

// 帮助
final class MoveAppFragment$4 implements View.OnClickListener {
    final MoveAppFragment fragment;

    MoveAppFragment$4(MoveAppFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            MoveAppFragment.HelpDialog dialog = this.fragment.new HelpDialog(activity);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }
}
