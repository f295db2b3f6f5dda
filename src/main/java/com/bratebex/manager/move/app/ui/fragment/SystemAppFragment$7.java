/*
 * Dismisses the system list's long-press hint by hiding its view at once and storing false under
 * system_app_show_long_press_hint, a key kept apart from the move-app list's.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.prefs.PrefsHelper;

final class SystemAppFragment$7 implements View.OnClickListener {
    final SystemAppFragment fragment;
    final View hintView;

    SystemAppFragment$7(SystemAppFragment fragment,
                        View view) {
        this.fragment = fragment;
        this.hintView = view;
    }

    /**
     * “知道啦，别再显示”
     */
    public final void onClick(View view) {
        hintView.setVisibility(View.GONE);

        PrefsHelper
                .putBoolean(fragment.context, "system_app_show_long_press_hint", false);
    }
}
