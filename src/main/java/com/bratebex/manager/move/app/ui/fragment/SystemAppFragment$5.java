/*
 * Opens the recycle bin activity and sets a right-to-left slide, which must follow the start call
 * directly to apply to that transition. Nothing happens when the fragment has no activity.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.activity.RecycleBinActivity;

// 回收站
final class SystemAppFragment$5 implements View.OnClickListener {
    final SystemAppFragment fragment;

    SystemAppFragment$5(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, RecycleBinActivity.class);
            this.fragment.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
    }
}
