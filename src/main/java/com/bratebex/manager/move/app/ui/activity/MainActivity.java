/*
 * Shows either a function menu or a content fragment in one screen, switching their visibility
 * through showContent. SlidingMenu and Navigator are handles that fragments get from the activity,
 * to toggle between the two or to go back. The first creation adds a FunctionListFragment to the
 * menu frame and a HintFragment as the content, and the screen starts on the menu.
 */
package com.bratebex.manager.move.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.fragment.FunctionListFragment;
import com.bratebex.manager.move.app.ui.fragment.HintFragment;
import com.bratebex.manager.move.app.ui.fragment.VisibleFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * The launcher: a menu and a content page, one of them shown at a time.
 */
public class MainActivity extends FragmentActivity {
    private View menuFrame;
    private View contentFrame;
    private VisibleFragment content;
    private final SlidingMenu slidingMenu = new SlidingMenu();
    private final Navigator navigator = new Navigator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        menuFrame = findViewById(R.id.menu_frame);
        contentFrame = findViewById(R.id.content_frame);

        // A screen recreated from its saved state already holds its fragments.
        HintFragment hint = (HintFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (hint == null) {
            hint = new HintFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_frame, new FunctionListFragment())
                    .add(R.id.content_frame, hint)
                    .commit();
        }
        // The hint texts are set on every creation, also for a fragment restored from saved state.
        hint.setHintTexts(R.string.app_name, R.string.main_hint_content, R.string.main_hint_menu);
        content = hint;
        // Starts on the menu, with the content marked hidden.
        showContent(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng session is paired: it resumes here and pauses in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public final SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public final Navigator getNavigator() {
        return navigator;
    }

    final void showContent(boolean show) {
        contentFrame.setVisibility(show ? View.VISIBLE : View.GONE);
        menuFrame.setVisibility(show ? View.GONE : View.VISIBLE);
        // Only showing the content marks it visible and asks it to refresh; hiding just marks it
        // hidden.
        if (show) {
            content.markVisible();
            content.needsRefresh();
        } else {
            content.markHidden();
        }
    }

    /**
     * Switches between the menu and the content.
     */
    public final class SlidingMenu {
        public void toggle() {
            // Shows the content when it is not visible, and the menu otherwise.
            showContent(contentFrame.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * Goes back as the Back key does.
     */
    public final class Navigator {
        public void goBack() {
            onBackPressed();
        }
    }
}
