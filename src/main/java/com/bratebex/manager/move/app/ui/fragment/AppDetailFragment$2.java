package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.view.View;

final class AppDetailFragment$2 implements View.OnClickListener
{
    final AppDetailFragment this$0;

    AppDetailFragment$2(AppDetailFragment fragment)
    {
        this$0 = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Activity activity = this$0.getActivity();
        if(activity != null)
        {
            // The dialog is built even if the activity is finishing. Showing it is skipped, since
            // a dialog on a finishing activity's window can fail.
            AppDetailFragment.MoreDialog dialog = this$0.new MoreDialog(activity);
            if(!activity.isFinishing())
            {
                dialog.show();
            }
        }
    }
}
