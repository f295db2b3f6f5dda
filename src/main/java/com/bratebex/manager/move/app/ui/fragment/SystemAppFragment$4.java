/*
 * Back icon handler: with MainActivity it toggles the sliding menu, and otherwise it finishes the
 * activity and sets a slide animation, which must follow finish() directly to apply to that exit.
 * With no activity it does nothing.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.activity.MainActivity;

// 返回图标
final class SystemAppFragment$4 implements View.OnClickListener {
    final SystemAppFragment fragment;

    SystemAppFragment$4(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getSlidingMenu().toggle();
            } else {
                activity.finish();
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    }
}
