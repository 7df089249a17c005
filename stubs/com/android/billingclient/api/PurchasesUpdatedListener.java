package com.android.billingclient.api;

import java.util.List;

/* Stand-in for the store's billing library (outside code that cannot be had here). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
