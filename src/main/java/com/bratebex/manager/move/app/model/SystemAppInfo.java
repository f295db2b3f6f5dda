package com.bratebex.manager.move.app.model;

import android.content.pm.ApplicationInfo;

/**
 * A system app with the type that tells how safe it is to remove: 50 core app, 60 never delete,
 * 40 key signature, 30 should keep, 10 could delete, 0 just restored from the recycle bin, 20 no
 * label.
 */
public class SystemAppInfo extends AppItem {
    public int type = 20;

    public SystemAppInfo(ApplicationInfo appInfo) {
        super(appInfo);
    }
}
