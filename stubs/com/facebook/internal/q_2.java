package com.facebook.internal;

/* Stand-in for the app-settings SDK's settings of one app: the restrictive-params JSON. */
public class q_2 {

    private final String restrictiveParams;

    public q_2(String restrictiveParams) {
        this.restrictiveParams = restrictiveParams;
    }

    public String vC() {
        return restrictiveParams;
    }
}
