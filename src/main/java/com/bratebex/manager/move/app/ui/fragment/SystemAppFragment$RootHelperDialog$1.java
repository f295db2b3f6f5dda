/*
 * Confirm click in the root helper dialog, which dismisses the dialog and then tries to open a
 * root tool. A configured package is launched if it is installed. Otherwise a fixed priority list
 * is searched and its first installed entry is launched, and with none installed a download dialog
 * is shown. Nothing happens when the fragment has no activity.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.bratebex.manager.move.app.prefs.ConfigUtil;
import com.bratebex.manager.move.app.ui.dialog.RootDownloadDialog;
import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;
import com.bratebex.manager.move.app.util.AppUtils;

// ok click
final class SystemAppFragment$RootHelperDialog$1 implements View.OnClickListener {
    final SystemAppFragment.RootHelperDialog rootHelperDialog;
    final ConfirmDialog dialog;

    SystemAppFragment$RootHelperDialog$1(
            SystemAppFragment.RootHelperDialog rootHelperDialog,
            ConfirmDialog dialog) {
        this.rootHelperDialog = rootHelperDialog;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();

        FragmentActivity activity = this.rootHelperDialog.fragment
                .getActivity();
        if (null != activity) {
            String sRootNowAppPkgNameDefault = "com.zhiqupk.root";
            // The value ConfigUtil holds for root_now_package replaces the built-in default when
            // present.
            String sRootNowAppPkgName = ConfigUtil
                    .getStringOrDefault(this.rootHelperDialog.fragment.context,
                            "root_now_package",
                            sRootNowAppPkgNameDefault);

            if (!AppUtils.isInstalled(
                    this.rootHelperDialog.fragment.context,
                    sRootNowAppPkgName)) {
                // Semicolon-separated list where the earliest entry wins. If the second and fourth
                // entries are both installed, only the second is launched and the click handler
                // returns.
                String g_sRootAppPackagePrioity = "com.kingroot.RushRoot;com.kingroot.kinguser;com.zhiqupk.root;com.qihoo.permroot;com.baidu.easyroot";
                String group[] = g_sRootAppPackagePrioity.split(";");
                for (String item : group) {
                    // Skips empty segments, such as those from doubled separators, before asking
                    // whether the package is installed.
                    if (!TextUtils.isEmpty(item)
                            && AppUtils.isInstalled(
                            this.rootHelperDialog.fragment.context,
                            item)) {
                        AppUtils.launchApp(
                                this.rootHelperDialog.fragment.context,
                                item);
                        return;
                    }
                }

                // Reached only when neither the configured package nor any listed one is
                // installed. The activity checked above is what hosts the dialog.
                RootDownloadDialog downloadDialog = new RootDownloadDialog(
                        activity);
                downloadDialog.show();

                return;
            }

            AppUtils.launchApp(this.rootHelperDialog.fragment.context,
                    sRootNowAppPkgName);
        }
    }
}
