package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.prefs.PrefsHelper;

final class MoveAppFragment$3 implements View.OnClickListener {
    final MoveAppFragment this_0;
    final View hintView;

    MoveAppFragment$3(MoveAppFragment fragment, View view) {
        this.this_0 = fragment;
        this.hintView = view;
    }

    /**
     * “知道啦，别再显示”
     */
    public final void onClick(View view) {
        // Hides the hint now and stores false so it stays hidden on later visits.
        this.hintView.setVisibility(View.GONE);
        // 不在显示该提示框
        PrefsHelper.putBoolean(this.this_0.context, "move_app_show_long_press_hint",
                false);
    }
}
