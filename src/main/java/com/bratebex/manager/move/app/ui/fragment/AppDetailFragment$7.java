package com.bratebex.manager.move.app.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bratebex.manager.move.app.model.AppItem;
import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;
import com.bratebex.manager.move.app.util.AppUtils;

final class AppDetailFragment$7 implements View.OnClickListener
{
    final AppDetailFragment this$0;
    final AppItem val$appItem;
    final ConfirmDialog val$dialog;

    AppDetailFragment$7(AppDetailFragment fragment, ConfirmDialog confirmdialog, AppItem appitem)
    {
        this$0 = fragment;
        val$dialog = confirmdialog;
        val$appItem = appitem;
    }

    @Override
    public final void onClick(View view)
    {
        // Dismissed before the activity check, so the dialog closes even when the fragment is
        // detached.
        val$dialog.dismiss();
        FragmentActivity activity = this$0.getActivity();
        // Opens the package of the item captured when the confirm dialog was built.
        if(activity != null)
            AppUtils.openPackage(activity, val$appItem.appInfo.packageName);
    }
}
