/*
 * Click handler that closes the long-press hint and records that it was dismissed.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.view.View;

import com.bratebex.manager.move.app.prefs.PrefsHelper;

final class AppDetailFragment$3 implements View.OnClickListener
{
    final AppDetailFragment fragment;
    final View hintView;
    
    AppDetailFragment$3(AppDetailFragment fragment, View hintView)
    {
        this.fragment = fragment;
        this.hintView = hintView;
    }

    @Override
    public final void onClick(View view)
    {
        // Gone, not invisible, so the hint frees its layout space.
        hintView.setVisibility(View.GONE);
        // Writing false under this key keeps the dismissal in preferences after this view is gone.
        PrefsHelper.putBoolean(fragment.context, "user_app_show_long_press_hint", false);
    }
}
