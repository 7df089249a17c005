package com.android.billingclient.api;

/* Stand-in for the store's billing library (outside code that cannot be had here). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
