package com.applovin.mediation;

/* Stand-in for the ad SDK (outside code that cannot be had here). */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
