/*
 * Click handler that opens the fragment's MoreDialog over the host activity, and does nothing
 * while the fragment is detached.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

final class AppDetailFragment$2 implements View.OnClickListener
{
    final AppDetailFragment fragment;

    AppDetailFragment$2(AppDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Activity activity = fragment.getActivity();
        if(activity != null)
        {
            AppDetailFragment.MoreDialog dialog = fragment.new MoreDialog(activity);
            // A finishing activity gets no dialog, though one is still built, so no window is
            // attached to a closing screen.
            if(!activity.isFinishing())
            {
                dialog.show();
            }
        }
    }
}
