/*
 * Wraps a Play Billing client for one activity. The constructor builds the client, connects, and
 * calls the listener's onConnected once setup succeeds. querySkuDetails fills a locked details
 * map, which the price getters, purchase launching and subscription checks read. Purchase results
 * arrive in onPurchasesUpdated, which reports the response code and passes each purchase to
 * handlePurchase; that method acknowledges or consumes it, reports it and tracks the sale.
 * Owned-purchase and history queries replay their lists through onPurchasesUpdated. Work that
 * needs the service goes through runWhenConnected, which reconnects first when the connected flag
 * is false.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.l_2;
import events.PurchaseEvent;
import util.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener
{
    private static String TAG = "";
	private static final String DEFAULT_VALUE = StringDecoder.decode(new byte[]{}, "");

    static {
        // Log tag passed to many of the log calls below; it is assigned once, when the class
        // loads.
        TAG = StringDecoder.decode(new byte[]{}, "");
    }
	
    /**
     * connectionState holds this until the first setup result arrives; isReady compares against
     * OK, so this value reads as not ready.
     */
    public static final int STATE_UNKNOWN = -1;

	private final Activity mActivity;
	/**
	 * Details cache keyed by SKU, written only in the querySkuDetails callback. Every read and
	 * write locks on the map itself, because the billing callback can write while public getters
	 * read.
	 */
	private final Map<String, SkuDetails> skuDetails = new HashMap<>();
	private final PurchaseListener listener;
	/**
	 * Purchases confirmed by an acknowledge or consume callback; onPurchaseHistory clears it
	 * before replaying a refreshed list.
	 */
	private final Set<Purchase> ownedPurchases = new HashSet<>();
	private BillingClient billingClient;
	/**
	 * Set true on successful setup and false on disconnect; runWhenConnected uses it to decide
	 * whether to reconnect before running a task.
	 */
	private boolean connected;

	/**
	 * Last setup response code from startConnection; read by isReady and getConnectionState.
	 */
	private int connectionState = STATE_UNKNOWN;

	/**
	 * Tokens already passed to consume; the set is created on the first call, and a token already
	 * in it is dropped.
	 */
	private Set<String> pendingTokens;

	/**
	 * Callbacks the manager makes into its owner, from billing callbacks rather than from the
	 * caller's own thread of calls.
	 */
	public interface PurchaseListener
	{
		void onConnected();

		void onPurchaseCompleted(Purchase purchase);

		void onConsumed(String consumeToken, int resultCode);

        void onResponseCode(int resultCode);
    }
    
	/**
	 * Builds the client with pending purchases enabled and this object as the purchase listener,
	 * then starts connecting at once; onConnected fires only if setup returns OK.
	 */
	public BillingManager(Activity app, PurchaseListener purchaseListener)
	{
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        this.mActivity = app;
		this.listener = purchaseListener;

        billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        startConnection(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
                Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            }
        });
    }

	/**
	 * True only after setup has reported OK; launchPurchaseFlow refuses to start otherwise.
	 */
	boolean isReady()
	{
		return this.connectionState == BillingClient.BillingResponseCode.OK;
	}

	/**
	 * Returns the cached price, or an empty string when the SKU was never loaded or maps to null,
	 * so callers never get null.
	 */
	public String getPrice(String sku)
	{
		synchronized (skuDetails)
		{
			
			if (skuDetails.containsKey(sku)) {
				SkuDetails res = skuDetails.get(sku);
				return res != null ? res.getPrice() : "";
			} 
			
			return "";
		}
	}

	/**
	 * Same lookup and empty-string fallback as getPrice, but the value comes from fX.
	 */
	public String getPriceText(String sku)
	{
		synchronized (skuDetails)
		{
			if (skuDetails.containsKey(sku))
			{
				SkuDetails res = skuDetails.get(sku);
				return res != null ? res.fX() : "";
			}
			
			return "";
		}
	}

	/**
	 * Returns null when the SKU is absent; trackPurchase relies on that null to skip tracking.
	 */
	public SkuDetails getSkuDetails(String sku)
	{
		synchronized (skuDetails)
		{
			if (skuDetails.containsKey(sku))
				return skuDetails.get(sku);
		}

		return null;
    }

    /**
     * Every response code reaches the listener first. With OK and a list, each purchase goes to
     * handlePurchase. On user cancel a short toast is shown. Anything else is only logged, and
     * that includes OK with a null list.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        int resultCode = billingResult.getResponseCode();
        listener.onResponseCode(resultCode);
		if (resultCode == BillingClient.BillingResponseCode.OK && list != null)
		{
			for (Purchase purchase : list)
			{
				handlePurchase(purchase);
			}
        }
        else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED)
		{
			Logger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
			Toast.makeText(mActivity, StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Handle any other error codes.
			Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + resultCode + billingResult.getDebugMessage());
		}
	}
	
	/**
	 * Launches only for SKUs already loaded by querySkuDetails and returns false for unknown ones;
	 * the map lock is held while the flow is launched.
	 */
	public boolean purchase(String sku)
	{
		synchronized (skuDetails)
		{
			if (skuDetails.containsKey(sku) == false)
				return false;

			return launchPurchaseFlow(skuDetails.get(sku));
		}
    }

    /**
     * Returns true only when the client accepted the launch; the outcome of the purchase itself
     * arrives later in onPurchasesUpdated.
     */
    public boolean launchPurchaseFlow(final SkuDetails orderDetails) {
        if (!isReady())
            return false;

		BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(orderDetails).build();

		return this.billingClient.launchBillingFlow(mActivity, billingParams).getResponseCode() == BillingClient.BillingResponseCode.OK;
	}

	public Context getContext()
	{
		return mActivity;
	}

	/**
	 * The connection is ended and the client dropped only when the client reports ready.
	 */
	public void destroy()
	{
        Logger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

	/**
	 * Runs the query on a live connection. On OK, each returned detail is cached under its own
	 * SKU. The caller's callback then gets the original result and list whatever the code, so it
	 * sees failures too.
	 */
	public void querySkuDetails(final String type, final List<String> skus, final SkuDetailsResponseListener callback)
	{
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(type);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> dts) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            if (dts != null)
                            {
                                synchronized (skuDetails)
                                {
                                    for (SkuDetails sd : dts)
                                    {
                                        Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + sd);
                                        skuDetails.put(sd.getSku(), sd);
                                    }
                                }
                            }
                        }
                        // Called after caching, so getPrice and purchase already see the new
                        // entries when the caller reacts.
                        callback.onSkuDetailsResponse(result, dts);
                    }
                });
            }
        });
    }

	/**
	 * A token is sent for consumption at most once per manager, because tokens stay in
	 * pendingTokens after the consume callback returns.
	 */
	public void consume(String token, String orderId)
	{
		// On the first call the set is created empty, so no duplicate check is needed before the
		// token is added.
		if (pendingTokens == null)
			pendingTokens = new HashSet<>();
		else if (pendingTokens.contains(token))
		{
			Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        pendingTokens.add(token);
        // The listener gets the token and raw response code whether consumption succeeded or not.
        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                listener.onConsumed(purchaseToken, billingResult.getResponseCode());
            }
        };

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder params = ConsumeParams.newBuilder();
                params.setPurchaseToken(token);
                billingClient.consumeAsync(params.build(), consumeListener);
            }
        });
    }

	public int getConnectionState()
	{
		return connectionState;
	}

	/**
	 * Logs the purchase and then acts only on the PURCHASED state. Subscriptions are acknowledged
	 * and everything else is consumed; recording, listener notice and tracking happen in the async
	 * callbacks.
	 */
	private void handlePurchase(final Purchase purchase)
	{
		PurchaseEvent e = new PurchaseEvent();
		e.uid = AppState.userId;
		e.sku = purchase.getSku();

        Logger.debug(TAG, String.format(StringDecoder.decode(new byte[]{}, ""),
				purchase.fP(),
				purchase.getPurchaseState(),
				purchase.fR()));

        // Pending and other non-purchased states stop here: nothing is recorded, acknowledged or
        // consumed for them.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            return;

        if (isSubscriptionPurchase(purchase)) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();


            // The acknowledge callback records and reports the purchase regardless of the returned
            // code; tracking also needs a non-empty order id.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    ownedPurchases.add(purchase);
                    listener.onPurchaseCompleted(purchase);

                    if (purchase != null && !TextUtils.isEmpty(purchase.getOrderId())) {
                        trackPurchase(purchase, StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            });
        }
        else {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // Consumable path: only an OK consume records, reports and tracks the purchase, so on
            // a failed consume the listener hears nothing.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ownedPurchases.add(purchase);
                        listener.onPurchaseCompleted(purchase);

                        trackPurchase(purchase, StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            });

        }

		// Runs right after the async request is sent, not after its outcome.
		Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + purchase
				+ StringDecoder.decode(new byte[]{}, "") + purchase.getSignature()
				+ purchase.fQ());
	}

	/**
	 * Uses the cached type when this SKU was queried; otherwise it falls back to a prefix test on
	 * the SKU string, so unqueried SKUs are classified by their name alone.
	 */
	public boolean isSubscriptionPurchase(Purchase purchase) {
		synchronized (skuDetails)
		{
			if (skuDetails.containsKey(purchase.getSku())) {
				return TextUtils.equals(skuDetails.get(purchase.getSku()).getType(), StringDecoder.decode(new byte[]{}, ""));
			} else {
				return purchase.getSku().startsWith(StringDecoder.decode(new byte[]{}, ""));
			}
		}
	}

	/**
	 * Same rule as isSubscriptionPurchase, applied to a bare SKU.
	 */
	public boolean isSubscriptionSku(String sku) {
		synchronized (skuDetails)
		{
			if (skuDetails.containsKey(sku)) {
				return TextUtils.equals(skuDetails.get(sku).getType(), StringDecoder.decode(new byte[]{}, ""));
			} else {
				return sku.startsWith(StringDecoder.decode(new byte[]{}, ""));
			}
		}
	}
	
	/**
	 * Replays the list through onPurchasesUpdated with a built OK result, so restored purchases
	 * take the same handlePurchase path as new ones, and the listener also receives an OK code.
	 * Does nothing but log when the client was dropped by destroy or the query failed.
	 */
	private void onPurchaseHistory(Purchase.PurchasesResult result) {
		if (billingClient != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			Logger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
			
			List<Purchase> listPurchases = result.getPurchasesList();
			ownedPurchases.clear();

			final BillingResult.Builder billingResult = BillingResult.newBuilder();
			billingResult.setResponseCode(BillingClient.BillingResponseCode.OK);
			this.onPurchasesUpdated(billingResult.build(), listPurchases);
		} else {
			Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + result.getResponseCode()
					+ StringDecoder.decode(new byte[]{}, ""));
		}
	}

	/**
	 * Synchronous feature check; the failing response code is logged before false is returned.
	 */
	public boolean isSubscriptionSupported() {
        final BillingResult billingResult = billingClient.isFeatureSupported(StringDecoder.decode(new byte[]{}, ""));
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        // Queries owned purchases, and also subscriptions when they are supported, appending
        // subscription purchases in place to the first result's list. onPurchaseHistory then
        // checks only the first query's code, so the whole combined result is discarded unless
        // that code is OK.
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Both elapsed times are measured from this one start, so the second figure covers
                // both queries.
                long start = System.currentTimeMillis();
                final Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(StringDecoder.decode(new byte[]{}, ""));
                Logger.verbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")
                        + (System.currentTimeMillis() - start) + StringDecoder.decode(new byte[]{}, ""));
                // If there are subscriptions supported, we add subscription rows as well
                if (isSubscriptionSupported()) {
                    final Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(StringDecoder.decode(new byte[]{}, ""));
                    Logger.verbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")
                            + (System.currentTimeMillis() - start) + StringDecoder.decode(new byte[]{}, ""));
                    Logger.verbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")
                            + subscriptionResult.getResponseCode() + StringDecoder.decode(new byte[]{}, "")
                            + subscriptionResult.getPurchasesList().size());

                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        Logger.error(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.verbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                } else {
                    Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + purchasesResult.getResponseCode());
                }
                onPurchaseHistory(purchasesResult);
            }
        });
    }

    /**
     * Reads purchase history records rather than the owned list. Each record is rebuilt as a
     * Purchase from its JSON and signature, then sent to onPurchaseHistory. When the type equals a
     * fixed string and subscriptions are unsupported, nothing is queried and no callback fires.
     */
    public void queryPurchasesByType(final String productType) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (productType.equals(StringDecoder.decode(new byte[]{}, "")) && !isSubscriptionSupported()) {
                    return;
                }

                billingClient.queryPurchaseHistoryAsync(productType, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        // Any exception, such as a record whose JSON cannot be parsed as a
                        // Purchase, is printed and the whole batch is dropped.
                        try {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                List<Purchase> listPurchase = new ArrayList<>();
                                for (PurchaseHistoryRecord purchaseRecord : purchaseHistoryRecordList){
                                    listPurchase.add(new Purchase(purchaseRecord.getOriginalJson(), purchaseRecord.getSignature()));
                                }
                                final Purchase.PurchasesResult purchasesResult = new Purchase.PurchasesResult(billingResult, listPurchase);
                                Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + billingResult
                                        + StringDecoder.decode(new byte[]{}, "") + purchasesResult.getPurchasesList());

                                onPurchaseHistory(purchasesResult);
                            }
                            else {
                                Log.d(StringDecoder.decode(new byte[]{}, ""), String.format(StringDecoder.decode(new byte[]{}, ""), billingResult.getResponseCode(), billingResult.getDebugMessage()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each call starts a new setup with its own callback, and onConnect runs only on OK.
     * connectionState is written after onConnect, so code inside onConnect still sees the previous
     * state in isReady; on the first connect that is STATE_UNKNOWN.
     */
    public void startConnection(final Runnable onConnect) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int resultCode = billingResult.getResponseCode();
                Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + resultCode);
                if (resultCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    connected = true;
                    if (onConnect != null) {
                        onConnect.run();
                    }
                }
                connectionState = resultCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.

                connected = false;

            }
        });
    }

    /**
     * Runs the task at once when connected. Otherwise it becomes the setup callback, so it runs
     * only if that setup returns OK and is lost on any other code.
     */
    private void runWhenConnected(final Runnable run) {
        if (connected) {
            run.run();
        } else {
            startConnection(run);
        }
    }

    public interface ResultCallback {
        void onResult(int requestCode);
    }

    /**
     * Tracking needs cached details, so a purchase whose SKU was never queried is skipped without
     * notice. The event name starts as one fixed string and switches to another when type matches
     * a fixed value.
     */
    private void trackPurchase(Purchase purchase, String type) {
	    if (purchase == null) return;
	    SkuDetails skuDetails = getSkuDetails(purchase.getSku());
	    if (skuDetails == null) return;

	    String eventType = StringDecoder.decode(new byte[]{}, "");
	    if (TextUtils.equals(type, StringDecoder.decode(new byte[]{}, ""))) {
	        eventType = StringDecoder.decode(new byte[]{}, "");
        }

	    // Divides the raw fV value by one million; for example, 4990000 becomes 4.99.
	    double amount = skuDetails.fV() / 1000000.0;
	    String currency = skuDetails.fW();
	    String transactionID = purchase.getOrderId();

        // track appsflyer
	    try {
            // Each tracker call sits in its own try block, so a tracking exception is printed and
            // does not reach the billing callback that called trackPurchase.
            l_2.a(eventType, amount, currency, transactionID);
	    } catch (Exception e) {
	        e.printStackTrace();
        }

	    // optional tracker invoked by reflection
        try {
            // The tracker class and method are looked up by name at runtime; when the class is
            // absent, the exception is printed and the purchase flow continues. The method must be
            // static, since it is invoked on null, and must take a Context and two strings.
            Class<?> trackerClass = Class.forName(StringDecoder.decode(new byte[]{}, ""));
            Method method = trackerClass.getMethod(StringDecoder.decode(new byte[]{}, ""), Context.class, String.class, String.class);

            // The description joins the price text, the currency and the raw fV value, with fixed
            // separators between them.
            String desc = skuDetails.getPrice() + StringDecoder.decode(new byte[]{}, "") + currency + StringDecoder.decode(new byte[]{}, "") + skuDetails.fV();
            method.invoke(null,
                    AppState.activity.getApplicationContext(), eventType, desc);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
