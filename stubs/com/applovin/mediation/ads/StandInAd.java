package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/*
 * Stand-in for the ad SDK (outside code that cannot be had here): what its full-screen ads share.
 * loadAd makes the ad ready and calls onAdLoaded, unless a test said the next load fails;
 * showAd plays a ready ad (displayed, revenue, hidden) and unreadies it.
 */
public abstract class StandInAd {

    /** The network that the stand-in's ads come from. */
    public static final String NETWORK = "StandIn";
    private static boolean failNextLoad;

    protected final String adUnitId;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private int shown;

    protected StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** A test's call: the next load of any ad fails. */
    public static void failNextLoad() {
        failNextLoad = true;
    }

    /**
     * The flag is static, so it is shared by every ad kind, MaxAdView included, and a single load
     * clears it.
     */
    static boolean takeFailure() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        if (takeFailure()) {
            ad = null;
            if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError("no fill"));
            return;
        }
        // Every load fills at once with a fixed revenue of 0.01. The creative id counts the shows,
        // so after two shows of unit "u" it is "u-2".
        ad = new MaxAd(adUnitId, NETWORK, 0.01, adUnitId + "-" + shown);
        if (listener != null) listener.onAdLoaded(ad);
    }

    public void showAd() {
        showAd(null);
    }

    /**
     * The placement is ignored. Showing unreadies the ad, so another showAd without a new loadAd
     * gets onAdDisplayFailed with a null ad.
     */
    public void showAd(String placement) {
        MaxAd playing = ad;
        if (playing == null) {
            if (listener != null) listener.onAdDisplayFailed(null, new MaxError("not ready"));
            return;
        }
        ad = null;
        shown++;
        if (listener != null) listener.onAdDisplayed(playing);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(playing);
        play(playing);
        if (listener != null) listener.onAdHidden(playing);
    }

    /** What a kind of ad does between being displayed and hidden. */
    protected void play(MaxAd ad) {
    }
}
