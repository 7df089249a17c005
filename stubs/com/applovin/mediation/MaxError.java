package com.applovin.mediation;

/* Stand-in for the ad SDK (outside code that cannot be had here). */
public class MaxError {

    private final String info;

    /**
     * The real SDK's MaxError is an interface; this one only carries failure info.
     */
    public MaxError(String info) {
        this.info = info;
    }

    public String getAdLoadFailureInfo() {
        return info;
    }
}
