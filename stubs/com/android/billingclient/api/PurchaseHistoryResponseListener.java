package com.android.billingclient.api;

import java.util.List;

/* Stand-in for the store's billing library (outside code that cannot be had here). */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
