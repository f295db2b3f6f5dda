/*
 * Checks the side menu on MainActivity: each menu item starts its screen with a slide-in
 * animation, and the two move items also pass a type extra. The left buttons of the two action
 * bars swap between the menu and the content frame and flip the content fragment's visible flag.
 * The recommend and font items react to values in the MobclickAgent config prefs, so the test
 * builds a new activity after writing them to have the new values read.
 */
package com.bratebex.manager.move.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.TestApks;
import com.bratebex.manager.move.app.ui.activity.ApkFileActivity;
import com.bratebex.manager.move.app.ui.activity.MainActivity;
import com.bratebex.manager.move.app.ui.activity.MoveAppActivity;
import com.bratebex.manager.move.app.ui.activity.RecycleBinActivity;
import com.bratebex.manager.move.app.ui.activity.SystemAppActivity;
import com.bratebex.manager.move.app.ui.activity.UserAppActivity;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.qq.e.ads.appwall.APPWall;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FunctionListFragmentTest {

    /**
     * Builds a fully set-up MainActivity, starting from the menu.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachItemOpensItsScreenAndTheLeftButtonsSwitchMenuAndContent() {
        MainActivity activity = start();
        // The three arrays run in parallel: item i must start screens[i] with extra_type types[i].
        // A -1 is the getIntExtra default and means no extra; the two move items pass 1 for moving
        // to the SD card and 2 for moving to the phone.
        int[] items = {R.id.menu_item_reclyce_bin, R.id.menu_item_system_app, R.id.menu_item_normal_app,
                R.id.menu_item_apk_file, R.id.menu_item_move_to_sdcard, R.id.menu_item_move_to_phone};
        Class<?>[] screens = {RecycleBinActivity.class, SystemAppActivity.class, UserAppActivity.class,
                ApkFileActivity.class, MoveAppActivity.class, MoveAppActivity.class};
        int[] types = {-1, -1, -1, -1, 1, 2};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each pass sees only its own
            // item's start.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getIntExtra("extra_type", -1));
            assertEquals(R.anim.in_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        }

        View menu = activity.findViewById(R.id.menu_frame);
        View content = activity.findViewById(R.id.content_frame);
        // The fragment in the content frame tracks whether it is on screen through its visible
        // field.
        VisibleFragment hint = (VisibleFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The screen starts on the menu, so the content fragment is not visible yet.
        assertFalse(hint.visible);
        ((ActionBar) menu.findViewById(R.id.action_bar)).left.performClick();
        // The menu bar's left button shows the content and marks it visible; the content bar's
        // left button returns to the menu and clears the flag.
        assertTrue(content.isShown());
        assertTrue(hint.visible);
        ((ActionBar) content.findViewById(R.id.action_bar)).left.performClick();
        assertTrue(menu.isShown());
        assertFalse(hint.visible);
    }

    @Test
    public void recommendShowsTheAppWallAndTheFontItemFollowsTheConfig() {
        Activity activity = start();
        // With no font_package configured the font item is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_item_font).getVisibility());
        activity.findViewById(R.id.menu_item_recommend).performClick();
        // Under Robolectric the recommend item ends in a toast with the APPWall.NO_APP_WALL text.
        assertEquals(APPWall.NO_APP_WALL, ShadowToast.getTextOfLatestToast());

        Context app = RuntimeEnvironment.getApplication();
        // font_package and font_title make the font item visible with that title once the activity
        // is rebuilt below.
        app.getSharedPreferences(MobclickAgent.CONFIG_FILE, Context.MODE_PRIVATE).edit()
                .putString("font_package", "com.example.font").putString("font_title", "Nice fonts").commit();
        activity = start();
        View font = activity.findViewById(R.id.menu_item_font);
        assertTrue(font.isShown());
        assertEquals("Nice fonts", ((TextView) activity.findViewById(R.id.menu_item_font_title)).getText());
        assertEquals(app.getString(R.string.font_summary),
                ((TextView) activity.findViewById(R.id.menu_item_font_summary)).getText());
        // While the font app is not installed, a tap opens its market details page.
        font.performClick();
        assertEquals("market://details?id=com.example.font",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // After installing it with a launcher activity, the same tap launches that activity.
        TestApks.install("com.example.font", "Font", "1.0", 0, new File("/font.apk"));
        ComponentName main = TestApks.addLauncher("com.example.font");
        font.performClick();
        assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }
}
