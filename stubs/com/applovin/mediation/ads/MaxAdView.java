package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/*
 * Stand-in for the ad SDK's banner view (outside code that cannot be had here): a plain coloured view.
 * loadAd readies an ad (or fails, when a test said so); startAutoRefresh loads one when none is ready,
 * as the refresh does, then displays the ready ad and pays its revenue; stopAutoRefresh hides it;
 * a click on the view is an ad click.
 */
public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean showing;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.rgb(230, 160, 40));
        // A click anywhere on the view counts as an ad click. In the real SDK, clicks are reported
        // from the ad network's content.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showing && listener != null) listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * This only readies an ad. Here only startAutoRefresh displays it and pays its fixed revenue
     * of 0.001.
     */
    public void loadAd() {
        if (StandInAd.takeFailure()) {
            ad = null;
            if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError("no fill"));
            return;
        }
        ad = new MaxAd(adUnitId, StandInAd.NETWORK, 0.001, adUnitId);
        if (listener != null) listener.onAdLoaded(ad);
    }

    public void startAutoRefresh() {
        if (ad == null) {
            loadAd();
        }
        if (ad == null || showing) {
            return;
        }
        showing = true;
        if (listener != null) listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    public void stopAutoRefresh() {
        if (!showing) {
            return;
        }
        showing = false;
        if (listener != null) listener.onAdHidden(ad);
    }
}
