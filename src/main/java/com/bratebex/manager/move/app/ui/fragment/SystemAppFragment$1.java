/*
 * Checks root access and reports the outcome as an analytics event. Only a missing root posts
 * message 2 to the fragment's handler, and unlike the move-app check nothing is stored on the
 * fragment.
 */
package com.bratebex.manager.move.app.ui.fragment;

import com.bratebex.manager.move.app.root.RootUtils;

final class SystemAppFragment$1 implements Runnable {
    final SystemAppFragment fragment;

    SystemAppFragment$1(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 判断 root 权限
     */
    public void run() {
        if (!RootUtils.hasRootAccess()) {
            this.fragment.handler.sendEmptyMessage(2);
            com.umeng.analytics.MobclickAgent.onEvent(this.fragment.context, "property_root_access_given", "false");
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(this.fragment.context, "property_root_access_given", "true");
        }
    }
}
