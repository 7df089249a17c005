package com.applovin.mediation.ads;

import android.app.Activity;

/* Stand-in for the ad SDK's interstitial (outside code that cannot be had here); see StandInAd. */
public class MaxInterstitialAd extends StandInAd {

    /**
     * The activity argument is ignored.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }
}
