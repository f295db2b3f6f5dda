package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.prefs.PrefsHelper;

final class AppDetailFragment$3 implements View.OnClickListener
{
    final AppDetailFragment this$0;
    final View hintView;
    
    AppDetailFragment$3(AppDetailFragment fragment, View view)
    {
        this$0 = fragment;
        hintView = view;
    }

    @Override
    public final void onClick(View view)
    {
        // 8 is View.GONE, so the hint frees its layout space.
        hintView.setVisibility(8);
        // Stores false under "user_app_show_long_press_hint".
        PrefsHelper.putBoolean(this$0.context, "user_app_show_long_press_hint", false);
    }
}
