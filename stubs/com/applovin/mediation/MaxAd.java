/*
 * The real SDK's MaxAd is an interface; here it is a class built directly.
 */
package com.applovin.mediation;

/* Stand-in for the ad SDK (outside code that cannot be had here). */
public class MaxAd {

    private final String adUnitId;
    private final String networkName;
    private final double revenue;
    private final String creativeId;

    public MaxAd(String adUnitId, String networkName, double revenue, String creativeId) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
        this.creativeId = creativeId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
