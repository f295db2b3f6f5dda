/*
 * Robolectric tests of the main screen and of screens rebuilt from saved state. The first test
 * runs in native graphics mode, so drawing the decor view produces real pixels. The second test
 * rotates the main screen and checks that neither frame gains a second child. The third test
 * recreates five screens and counts the children in each one's fragment frame.
 */
package com.bratebex.manager.move.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The app's start as it runs here: prints the first screen's texts and saves it as
 * target/main-screen.png; then the menu's left button shows the hint page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Walks the tree depth first and prints the text of each shown TextView that has at least one
     * character. A hidden or empty TextView is neither printed nor descended into, because it is
     * not a ViewGroup. Buttons also print, since they are TextView subclasses.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void opensOnTheMenuThenShowsTheHintPageWithTitleTextsAndBanner() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // decor view has been laid out and has a size by the time the bitmap is made.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        View menu = activity.findViewById(R.id.menu_frame);
        View content = activity.findViewById(R.id.content_frame);
        // At launch the menu frame is on screen with its system-app item showing, while the
        // content frame is hidden.
        assertTrue(menu.findViewById(R.id.menu_item_system_app).isShown());
        assertFalse(content.isShown());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws
        // IllegalArgumentException if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + png.getAbsolutePath());

        ((ActionBar) menu.findViewById(R.id.action_bar)).left.performClick();
        ActionBar actionBar = (ActionBar) content.findViewById(R.id.action_bar);
        ViewGroup ads = (ViewGroup) content.findViewById(R.id.ads_container);
        assertTrue(content.isShown());
        assertFalse(menu.isShown());
        // The content page's bar title is the app name, and its two texts are the hint strings.
        assertEquals(activity.getString(R.string.app_name), actionBar.titleView.getText().toString());
        assertEquals(activity.getString(R.string.main_hint_content),
                ((TextView) content.findViewById(R.id.content)).getText().toString());
        assertEquals(activity.getString(R.string.main_hint_menu),
                ((TextView) content.findViewById(R.id.hint)).getText().toString());
        // The ads container must be visible and hold a banner view as its first child.
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof BannerView);
    }

    @Test
    public void turningToLandscapeKeepsTheScreenWithOneMenuAndOneHintPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Copies the current configuration so that only the orientation differs.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // assertSame shows the controller still holds the same instance, so the change was handled
        // without recreating the activity.
        assertSame(activity, controller.get());
        // One child in each frame means the rotation did not add a second menu or page on top of
        // the first.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.menu_frame)).getChildCount());
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.content_frame);
        assertEquals(1, content.getChildCount());
        assertEquals(activity.getString(R.string.main_hint_content),
                ((TextView) content.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aScreenRecreatedFromItsSavedStateHoldsOneFragment() {
        // recreate() saves the instance state, destroys the activity and builds a new one from
        // that state, which also restores its fragments. A count of one per frame catches a
        // fragment added again on top of the restored one.
        for (Class<? extends Activity> screen : Arrays.asList(SystemAppActivity.class,
                UserAppActivity.class, ApkFileActivity.class, MoveAppActivity.class, MainActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().recreate().get();
            // MainActivity hosts its page in content_frame; the other four screens use
            // fragment_container.
            int frame = screen == MainActivity.class ? R.id.content_frame : R.id.fragment_container;
            // The class name is the assertion message, so a failure tells which screen broke.
            assertEquals(screen.getName(), 1, ((ViewGroup) activity.findViewById(frame)).getChildCount());
        }
    }
}
