/* Stand-in for the ad SDK's app wall. There is no ad network here, so it says so in a toast. */
package com.qq.e.ads.appwall;

import android.app.Activity;
import android.widget.Toast;

public class APPWall {
    public static final String NO_APP_WALL = "No app wall is available here";
    private final Activity activity;

    public APPWall(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void doShowAppWall() {
        Toast.makeText(activity, NO_APP_WALL, Toast.LENGTH_SHORT).show();
    }
}
