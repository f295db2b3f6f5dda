/*
 * Handles the detail screen's back click. A MainActivity host steps back through its navigator,
 * any other host finishes with a slide-to-right exit, and a detached fragment is ignored.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.activity.MainActivity;

final class AppDetailFragment$1 implements View.OnClickListener
{
    final AppDetailFragment fragment;
    
    AppDetailFragment$1(AppDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Activity activity = fragment.getActivity();
        if(activity != null)
            if(activity instanceof MainActivity)
            {
                ((MainActivity)activity).getNavigator().goBack();
            } else
            {
                activity.finish();
                // Set right after finish so this animation replaces the default exit transition.
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
    }
}
