/*
 * Confirm-button handler for a ConfirmDialog about one app: it closes the dialog, then opens that
 * app's package through AppUtils.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bratebex.manager.move.app.model.AppItem;
import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;
import com.bratebex.manager.move.app.util.AppUtils;

final class AppDetailFragment$7 implements View.OnClickListener
{
    final AppDetailFragment fragment;
    final AppItem appItem;
    final ConfirmDialog dialog;

    AppDetailFragment$7(AppDetailFragment fragment, ConfirmDialog dialog, AppItem appItem)
    {
        this.fragment = fragment;
        this.dialog = dialog;
        this.appItem = appItem;
    }

    @Override
    public final void onClick(View view)
    {
        // Dismissed before the activity check, so the dialog closes even when the fragment is
        // detached and nothing is opened.
        dialog.dismiss();
        FragmentActivity activity = fragment.getActivity();
        if(activity != null)
            AppUtils.openPackage(activity, appItem.appInfo.packageName);
    }
}
