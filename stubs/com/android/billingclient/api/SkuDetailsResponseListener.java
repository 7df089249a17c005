package com.android.billingclient.api;

import java.util.List;

/* Stand-in for the store's billing library (outside code that cannot be had here). */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
