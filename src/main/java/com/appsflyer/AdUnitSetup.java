/*
 * Copies the rewarded, interstitial and banner ad unit ids from AdUnitIds into the matching
 * manager singletons, one setter call each.
 */
package com.appsflyer;

import android.app.Activity;

import ads.AdUnitIds;
import ads.BannerAdManager;
import ads.InterstitialAdManager;
import ads.RewardedAdManager;

/**
 * Readies the ad managers with their ad unit ids.
 */
public class AdUnitSetup {

    public static void init(Activity activity) {
        RewardedAdManager.getInstance().setAdUnitId(AdUnitIds.maxRewardUnitId);
        InterstitialAdManager.getInstance().setAdUnitId(AdUnitIds.maxInterstitialUnitId);
        BannerAdManager.getInstance().setAdUnitId(AdUnitIds.maxBannerUnitId);
    }
}
