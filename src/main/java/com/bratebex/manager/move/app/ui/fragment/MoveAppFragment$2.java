/*
 * Home button handler: inside MainActivity it toggles the sliding menu, and in any other activity
 * it finishes the activity with a left-to-right slide. A detached fragment does nothing.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.activity.MainActivity;

// 返回 Home
final class MoveAppFragment$2 implements View.OnClickListener {
    final MoveAppFragment fragment;

    MoveAppFragment$2(MoveAppFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getSlidingMenu().toggle();
            } else {
                activity.finish();
                // Must follow finish() directly so the slide applies to this exit.
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    }
}
