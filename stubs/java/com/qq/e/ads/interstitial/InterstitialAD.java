/*
 * Stand-in for the ad SDK's interstitial. There is no ad network here: loadAD() answers onNoAD and
 * no ad is ever shown.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.ads.banner.BannerView;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(BannerView.NO_AD);
        }
    }

    public void show() {
    }
}
