package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the store's billing library (outside code that cannot be had here).
 * It connects OK; its catalog and owned purchases are empty until a test's own call fills them
 * (addSkuDetails, completePurchase); a launched purchase flow answers unpaid (USER_CANCELED).
 * Connection and purchase answers come on the main thread, as the store's do.
 */
public class BillingClient {

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static final List<BillingClient> clients = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No checks here, unlike the billing library, whose build throws without a listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** A test's call: the store sells this product. */
    public static synchronized void addSkuDetails(SkuDetails details) {
        catalog.put(details.getSku(), details);
    }

    /** A test's call: the user pays for this purchase; every connected client hears of it. */
    public static void completePurchase(final Purchase purchase) {
        synchronized (BillingClient.class) {
            owned.add(purchase);
            history.add(purchase);
        }
        for (final BillingClient client : new ArrayList<>(clients)) {
            client.handler.post(new Runnable() {
                @Override
                public void run() {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    client.listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
                }
            });
        }
    }

    /** A test's call: an empty store again. */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        history.clear();
        clients.clear();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static synchronized String typeOf(String sku) {
        SkuDetails details = catalog.get(sku);
        return details == null ? SkuType.INAPP : details.getType();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (!clients.contains(BillingClient.this)) {
                    clients.add(BillingClient.this);
                }
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
        clients.remove(this);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always OK for any feature, unlike the library, which answers per feature and device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    /**
     * Unlike the library, no screen is shown and params are ignored.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * Answers at once on the caller's thread, as consumeAsync and queryPurchaseHistoryAsync also
     * do, unlike the library, which answers later.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails details = catalog.get(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase consumed = null;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    consumed = purchase;
                }
            }
            owned.remove(consumed);
        }
        int code = consumed == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        responseListener.onConsumeResponse(result(code), params.getPurchaseToken());
    }

    /**
     * Answers OK for any token, even one never bought, unlike the library.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (typeOf(purchase.getSku()).equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), found);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : history) {
                if (typeOf(purchase.getSku()).equals(skuType)) {
                    records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                }
            }
        }
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
    }
}
