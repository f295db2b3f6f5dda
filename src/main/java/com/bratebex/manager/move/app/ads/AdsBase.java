/*
 * Base class that places ads in a screen. Its static helpers each build a throwaway GdtAds for a
 * single call, so they share no state beyond stored preferences, remote config and AppConfig. A
 * screen binds an instance with bindActivity or bindFragment, which finds the ad container and
 * action bar and starts loading, and calls release when it is done. Subclasses fill in the empty
 * hooks, and initAds decides which of them run.
 */
package com.bratebex.manager.move.app.ads;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bratebex.manager.move.app.AppConfig;
import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.prefs.ConfigUtil;
import com.bratebex.manager.move.app.ui.widget.ActionBar;

public class AdsBase {
	protected Activity activity;
	protected ViewGroup container;
	protected ActionBar actionBar;

	public static boolean isCloseable(Activity activity) {
		AdsBase current = new GdtAds();
		current.activity = activity;
		return ConfigUtil.getBoolean( current.activity.getApplicationContext(), "ads_closeable", false);
	}

    public static boolean isAdsEnabled(Activity activity) {
        AdsBase current = new GdtAds();
        current.activity = activity;
        return current.isEnabled();
    }

    /**
     * Writes the negation of the combined check into the user preference. For example, with the
     * preference true but the config flag false, isEnabled is false, so true is written and ads
     * stay off until the config allows them.
     */
    public static void toggleAds(Activity activity) {
        AdsBase current = new GdtAds();
        current.activity = activity;
        boolean val = !current.isEnabled();
        PrefsHelper.putBoolean(current.activity.getApplicationContext(), "ads_enabled", val);
    }

    public static boolean isAppWallSupported(Activity activity) {
        AdsBase current = new GdtAds();
        current.activity = activity;
        return current.supportsAppWall();
    }

    public static void showAppWall(Activity activity) {
        AdsBase current = new GdtAds();
        current.activity = activity;
        current.showAppWall();
    }

    public static boolean hasNoAds(Activity activity) {
        AdsBase current = new GdtAds();
        current.activity = activity;
        return false;
    }

	public static void attachActivity(Activity activity) {
		AdsBase current = new GdtAds();
        current.activity = activity;
	}

    public static boolean isAdsDisabled(Activity activity) {
        AdsBase current = new GdtAds();
        current.activity = activity;
        return false;
    }

    public static void enableAds(Activity activity) {
        AdsBase current = new GdtAds();
        current.activity = activity;
        current.enableAds();
    }

    public static void prepareActivity(Activity activity) {
        AdsBase current = new GdtAds();
        current.activity = activity;
    }

    protected AdsBase() {
    }

    /**
     * Sets the process-wide flag that GdtAds.showInterstitial clears after showing an
     * interstitial, so each call allows one more.
     */
    protected void enableAds() {        // allow to override
        AppConfig.adEnabled = true;
    }

    /**
     * Ads count as enabled only when both the user preference and the config value for ads_enabled
     * are true; each defaults to true when absent.
     */
    private boolean isEnabled() {
        Context ctx= activity.getApplicationContext();
        boolean enabled = PrefsHelper.getBoolean(ctx, "ads_enabled", true);
        enabled = enabled && ConfigUtil.getBoolean(ctx, "ads_enabled", true);
        return enabled;
    }

	/**
	 * Does nothing when the fragment is not attached to an activity; otherwise it looks up the
	 * views inside the fragment's root rather than the activity.
	 */
	public final void bindFragment(Fragment fragment, View root) {
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			this.activity = activity;
			container = (ViewGroup) root.findViewById(R.id.ads_container);
			actionBar = (ActionBar) root.findViewById(R.id.action_bar);
			initAds();
		}
	}

	public final void bindActivity(Activity activity) {
		if (activity != null) {
			this.activity = activity;
			container = (ViewGroup) activity.findViewById(R.id.ads_container);
			actionBar = (ActionBar) activity.findViewById(R.id.action_bar);
			initAds();
		}
	}

	/**
	 * Drops the banner views and the activity reference, so the instance has to be bound again
	 * before it loads more ads.
	 */
	public final void release() {
		if (container != null) {
			container.removeAllViews();
			container = null;
		}
		activity = null;
	}
	
	protected boolean supportsAppWall() {
		return false;
	}
	
	protected void showAppWall() {
		
	};

    /**
     * extend to show interstitial ads
     * @return true if an interstitial was shown
     */
    public boolean showInterstitial() {
		return false;
	}

	/**
	 * The app-wall button is set up whenever an action bar exists, even with ads disabled. The
	 * banner needs a container, and the interstitial also needs AppConfig.adEnabled and the
	 * ads_popup_enabled config value, which defaults to false.
	 */
	private void initAds() {
		if (actionBar != null) {
			setupAppWallButton();
		}
		if (isEnabled()) {
			if (container != null) {
				loadBanner();
			}
			if (AppConfig.adEnabled
					&& ConfigUtil.getBoolean(activity.getApplicationContext(), "ads_popup_enabled", false)) {
				loadInterstitial();
			}
		}
	}

	protected void loadBanner() {
		
	}

	protected void loadInterstitial() {
		
	}

	protected void setupAppWallButton() {
		
	}

	/**
	 * Needs a bound container; the view fills its width, wraps its height, and the container is
	 * made visible.
	 */
	protected final void addAdView(View view) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.addView(view, lp);
		container.setVisibility(View.VISIBLE);
	}
}
