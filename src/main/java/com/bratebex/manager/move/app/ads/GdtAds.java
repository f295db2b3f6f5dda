/*
 * Ad implementation backed by the com.qq.e ad SDK, which reads its ids from ConfigUtil with
 * placeholder defaults. AdsBase.initAds calls setupAppWallButton, loadBanner and loadInterstitial
 * in that order as conditions allow. The interstitial listener records a finished load in
 * interstitialLoaded, which showInterstitial checks later. Showing an interstitial clears
 * AppConfig.adEnabled, which blocks further interstitial loads and shows until the flag is set
 * again, as enableAds does.
 */
package com.bratebex.manager.move.app.ads;

import android.util.Log;
import android.view.View;

import com.qq.e.ads.appwall.APPWall;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.bratebex.manager.move.app.AppConfig;
import com.bratebex.manager.move.app.prefs.ConfigUtil;

public final class GdtAds extends AdsBase {

	private  BannerView bannerView;
	private InterstitialAD interstitialAD;
	private APPWall appWall;
	private boolean interstitialLoaded = false;

	@Override
	protected final void enableAds() {
		super.enableAds();
	}

	/**
	 * The banner is added to the container before it has loaded, so the container becomes visible
	 * at once; load failures are only logged.
	 */
	@Override
	protected final void loadBanner() {
		super.loadBanner();

		String appId = ConfigUtil.getStringOrDefault(activity.getApplicationContext(), "gdt_app_id", "YOUR_GDT_APP_ID");
		String bannerId = ConfigUtil.getStringOrDefault(activity.getApplicationContext(), "gdt_banner_id", "YOUR_GDT_BANNER_ID");
		bannerView = new BannerView(activity, ADSize.BANNER, appId, bannerId);
		bannerView.setRefresh(30);
		bannerView.setADListener(new AbstractBannerADListener() {
			@Override
			public final void onNoAD(int code) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + code);
			}
			@Override
			public final void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}
		});
		this.addAdView(bannerView);
		bannerView.loadAD();
		
	}

	/**
	 * Runs only from initAds when ads and popups are enabled; the flag set by the listener is what
	 * lets showInterstitial go ahead.
	 */
	@Override
	protected final void loadInterstitial() {
		super.loadInterstitial();
		String appId = ConfigUtil.getStringOrDefault(activity.getApplicationContext(), "gdt_app_id", "YOUR_GDT_APP_ID");
		String interstitialId = ConfigUtil.getStringOrDefault(activity.getApplicationContext(), "gdt_interstitial_id", "YOUR_GDT_INTERSTITIAL_ID");
		interstitialAD = new InterstitialAD(activity, appId, interstitialId);
		interstitialAD.setADListener(new AbstractInterstitialADListener() {
			
			@Override
			public final void onNoAD(int code) {
				Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + code);
			}
			
			@Override
			public final void onADReceive() {
				interstitialLoaded = true;
			}
		});
		interstitialAD.loadAD();
		
	}

	/**
	 * Returns false without showing when AppConfig.adEnabled is off, no interstitial was
	 * requested, or its load has not finished yet. After a show, it returns false until the flag
	 * is set again.
	 */
	@Override
	public final boolean showInterstitial() {
		if (AppConfig.adEnabled && interstitialAD != null) {
			if (interstitialLoaded) {
				interstitialAD.show();
				AppConfig.adEnabled = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the wall right away so the action-bar button can show it on each click.
	 */
	@Override
	protected final void setupAppWallButton() {
		super.setupAppWallButton();
		final String appId = ConfigUtil.getStringOrDefault(activity.getApplicationContext(), "gdt_app_id", "YOUR_GDT_APP_ID");
		final String wallId = ConfigUtil.getStringOrDefault(activity.getApplicationContext(), "gdt_recommend_id", "YOUR_GDT_RECOMMEND_ID");
		appWall = new APPWall(activity, appId, wallId);
		actionBar.addRecommendButton(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appWall.doShowAppWall();
			}
		});
	}

	@Override
	protected final boolean supportsAppWall() {
		return true;
	}

	@Override
	protected final void showAppWall() {
		super.showAppWall();
		// the wall is only created with the action bar button, so create it here when missing
		if (appWall == null) {
			String appId = ConfigUtil.getStringOrDefault(activity.getApplicationContext(), "gdt_app_id", "YOUR_GDT_APP_ID");
			String wallId = ConfigUtil.getStringOrDefault(activity.getApplicationContext(), "gdt_recommend_id", "YOUR_GDT_RECOMMEND_ID");
			appWall = new APPWall(activity, appId, wallId);
		}
		appWall.doShowAppWall();
	}

}
