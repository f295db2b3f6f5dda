/*
 * Hosts a SystemAppFragment, passes back presses and activity results on to it, and reports the
 * screen's lifetime to analytics. onCreate looks for a fragment the fragment manager restored,
 * adds a new one only if none exists, and calls init on whichever it holds. The back and result
 * handlers rely on the fragment field set there.
 */
package com.bratebex.manager.move.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ui.fragment.SystemAppFragment;
import com.bratebex.manager.move.app.util.AnalyticsHelper;
import com.umeng.analytics.MobclickAgent;

public class SystemAppActivity
  extends FragmentActivity
{
  /**
   * Simple class name, the key under which start and stop are tracked.
   */
  private static final String TAG = SystemAppActivity.class.getSimpleName();
  private Context context;
  private SystemAppFragment fragment;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Kept so onDestroy can reach the same helper for trackStop.
    this.context = getApplicationContext();
    AnalyticsHelper.getInstance(this.context).trackStart(TAG);
    setContentView(R.layout.activity_system_app);
    // A screen recreated from its saved state already holds its fragment.
    this.fragment = (SystemAppFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    if (this.fragment == null) {
      this.fragment = new SystemAppFragment();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.fragment_container, this.fragment);
      transaction.commit();
    }
    this.fragment.init();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Paired with the onPause call below.
    MobclickAgent.onResume(this);
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    AnalyticsHelper.getInstance(this.context).trackStop(TAG);
  }
  
  @Override
  public void onBackPressed()
  {
    // The fragment may consume the back press itself
    boolean handled = false;
    try
    {
      // Any exception from the fragment leaves handled false, so the default back action still
      // runs.
      handled = this.fragment.handleBackPressed();
    }
    catch (Exception e) {}
    if (!handled)
    {
      super.onBackPressed();
      // The default back action is followed by an in-from-left, out-to-right transition.
      overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    try
    {
      // Errors from the fragment are ignored so the superclass still receives the result.
      this.fragment.onActivityResult(requestCode, resultCode, data);
    }
    catch (Exception e) {}
    super.onActivityResult(requestCode, resultCode, data);
  }
}
