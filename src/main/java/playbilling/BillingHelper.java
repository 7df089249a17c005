/*
 * Wires one BillingManager to an AppCallback, keeping both and two product id lists in static
 * fields. init stores the activity and builds the manager with a listener whose onConnected calls
 * refresh. refresh queries in-app details, then subscription details, then calls the callback's
 * onDone and queries owned purchases. Completed purchases go to onText (subscriptions, JSON only)
 * or onPair (JSON with signature), and response codes go to onCode. Lists set after the connection
 * is up only apply on the next refresh, and the getters return empty or false until init has run.
 */
package playbilling;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.billing.AppCallback;
import app.billing.AppState;
import app.billing.BillingManager;

/**
 * Joins the store's BillingManager to the server-checked billing through an AppCallback.
 */
public class BillingHelper {

    /**
     * Null until init; refresh and every getter check it before use.
     */
    private static BillingManager manager;
    private static AppCallback callback;
    /**
     * Replaced, never mutated, by setProductIds; these start empty, so a refresh before
     * setProductIds queries empty lists.
     */
    private static List<String> iapIds = new ArrayList<>();
    private static List<String> subIds = new ArrayList<>();

    public static void init(Activity activity, AppCallback appCallback) {
        AppState.activity = activity;
        callback = appCallback;
        manager = new BillingManager(activity, new BillingManager.PurchaseListener() {
            @Override
            public void onConnected() {
                refresh();
            }

            @Override
            public void onPurchaseCompleted(Purchase purchase) {
                // Subscriptions send the purchase JSON alone, while in-app purchases also carry
                // the signature, matching the signature field that CheckRequest has and
                // VerifyRequest lacks.
                if (manager.isSubscriptionPurchase(purchase)) {
                    callback.onText(purchase.getOriginalJson());
                } else {
                    callback.onPair(purchase.getOriginalJson(), purchase.getSignature());
                }
            }

            @Override
            public void onConsumed(String consumeToken, int resultCode) {
            }

            @Override
            public void onResponseCode(int resultCode) {
                callback.onCode(resultCode);
            }
        });
    }

    public static void setUserId(String uid) {
        AppState.userId = uid;
    }

    public static void setProductIds(String[] iaps, String[] subs) {
        // A null array becomes an empty list; otherwise the array is copied into a new ArrayList,
        // so later writes to the caller's array have no effect.
        iapIds = iaps == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(iaps));
        subIds = subs == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(subs));
    }

    /**
     * Queries the details of both product lists, tells the callback, then queries the owned purchases.
     */
    public static void refresh() {
        if (manager == null) {
            return;
        }
        manager.querySkuDetails(BillingClient.SkuType.INAPP, iapIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // The subscription query starts only inside the in-app callback, so the two never
                // overlap; both results are ignored, so onDone fires even when a query fails.
                manager.querySkuDetails(BillingClient.SkuType.SUBS, subIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                        // onDone reaches the callback before queryPurchases is even started.
                        callback.onDone();
                        manager.queryPurchases();
                    }
                });
            }
        });
    }

    public static String getPrice(String sku) {
        // Returns an empty string before init instead of throwing.
        return manager == null ? "" : manager.getPrice(sku);
    }

    public static String getOriginalPrice(String sku) {
        return manager == null ? "" : manager.getPriceText(sku);
    }

    public static boolean isSubscription(String sku) {
        return manager != null && manager.isSubscriptionSku(sku);
    }

    public static boolean isBillingInitSuccess() {
        // True only when a manager exists and its connection state equals the OK response code.
        return manager != null && manager.getConnectionState() == BillingClient.BillingResponseCode.OK;
    }
}
