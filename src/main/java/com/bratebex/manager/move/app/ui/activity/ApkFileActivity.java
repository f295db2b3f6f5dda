/*
 * Hosts an ApkListFragment in a single container and starts its app loading each time the activity
 * is created. Back presses and activity results go to the fragment first, and any exception it
 * throws is ignored. The two analytics start and stop calls are paired, one with onCreate and
 * onDestroy, the other with onResume and onPause.
 */
package com.bratebex.manager.move.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.fragment.ApkListFragment;
import com.bratebex.manager.move.app.util.AnalyticsHelper;
import com.umeng.analytics.MobclickAgent;

public class ApkFileActivity extends FragmentActivity {
	private static final String TAG = ApkFileActivity.class.getSimpleName();

	private Context context;
	private ApkListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		AnalyticsHelper.getInstance(context).trackStart(TAG);

		setContentView(R.layout.activity_user_app);
		// A screen recreated from its saved state already holds its fragment.
		fragment = (ApkListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (fragment == null) {
			fragment = new ApkListFragment();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.fragment_container, fragment);
			transaction.commit();
		}
		// Runs on every creation, including a recreation that reused the restored fragment.
		fragment.loadApps();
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
		AnalyticsHelper.getInstance(context).trackStop(TAG);
	}

	@Override
	public void onBackPressed() {
		boolean handled = false;
		try {
			// The fragment gets the first chance to consume back; an exception counts as not
			// handled, so the activity still closes with its slide-out transition.
			handled = fragment.handleBackPressed();
		} catch (Exception e) {
		}
		if (!handled) {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Forwarded to the fragment before the default handling; a failure there does not stop
			// the call to super.
			fragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
