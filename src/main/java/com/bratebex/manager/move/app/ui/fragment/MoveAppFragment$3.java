/*
 * Dismisses the long-press hint by hiding its view at once and storing false under
 * move_app_show_long_press_hint in preferences, so the choice outlives this view.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.prefs.PrefsHelper;

final class MoveAppFragment$3 implements View.OnClickListener {
    final MoveAppFragment fragment;
    final View hintView;

    MoveAppFragment$3(MoveAppFragment fragment, View hintView) {
        this.fragment = fragment;
        this.hintView = hintView;
    }

    /**
     * “知道啦，别再显示”
     */
    public final void onClick(View view) {
        this.hintView.setVisibility(View.GONE);
        // 不在显示该提示框
        PrefsHelper.putBoolean(this.fragment.context, "move_app_show_long_press_hint",
                false);
    }
}
