/*
 * Checks for root access, stores the outcome in the fragment's rootAccess field and reports it as
 * an analytics event. It then posts message 2 to the fragment's handler whatever the outcome.
 */
package com.bratebex.manager.move.app.ui.fragment;

import com.bratebex.manager.move.app.root.RootUtils;

final class MoveAppFragment$1 implements Runnable {
    final MoveAppFragment fragment;

    MoveAppFragment$1(MoveAppFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 检测 root 权限
     */
    public final void run() {
        if (RootUtils.hasRootAccess()) {
            // root 成功
            this.fragment.rootAccess = true;
            com.umeng.analytics.MobclickAgent.onEvent(this.fragment.context, "property_root_access_given", "true");
        } else {
            // root 失败
            this.fragment.rootAccess = false;
            com.umeng.analytics.MobclickAgent.onEvent(this.fragment.context, "property_root_access_given", "false");
        }

        // Sent after the field is written, so whoever handles message 2 sees the updated
        // rootAccess.
        this.fragment.handler.sendEmptyMessage(2);
    }
}
