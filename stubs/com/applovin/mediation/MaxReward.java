package com.applovin.mediation;

/* Stand-in for the ad SDK (outside code that cannot be had here). */
public class MaxReward {

    private final String label;
    private final int amount;

    /**
     * The real SDK's MaxReward is an interface; this one is built directly.
     */
    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
