package com.android.billingclient.api;

/* Stand-in for the store's billing library (outside code that cannot be had here). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
