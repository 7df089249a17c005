package com.applovin.mediation;

/* Stand-in for the ad SDK (outside code that cannot be had here). */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
