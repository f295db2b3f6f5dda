package com.bratebex.manager.move.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start as it runs here: prints the first screen's texts and saves it as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void opensOnTheHintPageWithTitleTextsAndBanner() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ActionBar actionBar = (ActionBar) activity.findViewById(R.id.action_bar);
        TextView content = (TextView) activity.findViewById(R.id.content);
        TextView hint = (TextView) activity.findViewById(R.id.hint);
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.ads_container);
        System.out.println("title: " + actionBar.titleView.getText());
        System.out.println("content: " + content.getText());
        System.out.println("hint: " + hint.getText());

        assertEquals(activity.getString(R.string.app_name), actionBar.titleView.getText().toString());
        assertEquals(activity.getString(R.string.main_hint_content), content.getText().toString());
        assertEquals(activity.getString(R.string.main_hint_menu), hint.getText().toString());
        assertTrue(content.isShown());
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof BannerView);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
