/*
 * Wraps one MoveAppFragment, creating it on first launch or reusing the restored one, and sets its
 * type from the launching intent each time. Analytics tracking starts on create and stops on
 * destroy, with Umeng sessions on resume and pause. Back presses and activity results reach the
 * fragment before the default handling.
 */
package com.bratebex.manager.move.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.fragment.MoveAppFragment;
import com.bratebex.manager.move.app.util.AnalyticsHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts one MoveAppFragment for the intent's extra_type (1 to the SD card, 2 to the phone) and
 * passes back presses and activity results to it before the default handling.
 */
public class MoveAppActivity extends FragmentActivity {
    private static final String TAG = MoveAppActivity.class.getSimpleName();
    private Context context;
    private MoveAppFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getApplicationContext();
        AnalyticsHelper.getInstance(this.context).trackStart(TAG);
        setContentView(R.layout.activity_system_app);
        // A screen recreated from its saved state already holds its fragment.
        this.fragment = (MoveAppFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (this.fragment == null) {
            this.fragment = new MoveAppFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, this.fragment);
            transaction.commit();
        }
        // A missing extra_type defaults to 1, moving to the SD card. It is set after a restore
        // too, so the type follows the current intent.
        this.fragment.setType(getIntent().getIntExtra("extra_type", 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsHelper.getInstance(this.context).trackStop(TAG);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        try {
            // Any exception from the fragment counts as not handled, so the activity still goes
            // back.
            handled = this.fragment.handleBackPressed();
        } catch (Exception e) {
        }
        if (!handled) {
            super.onBackPressed();
            // The reverse slide animation plays only when the activity itself goes back.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Errors from the fragment are swallowed, so the activity's own result handling always
            // runs.
            this.fragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
