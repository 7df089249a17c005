/*
 * Robolectric tests of BillingManager over the test BillingClient. Every listener call is recorded
 * as a string in heard, so each test can assert the exact order of events. setUp builds the
 * manager and idles the main looper so the connection completes and onConnected is heard. It then
 * registers gems, an in-app product with a price and an original price, and vip with a price only.
 * Details reach the manager only through querySkuDetails, so prices and types stay unknown until a
 * test calls load.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testutil.Shell;

/**
 * The store billing over the store's stand-in. Hidden strings read as "": a SKU type of "" is a
 * subscription, and a SKU without details counts as one.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Shared across steps; tests clear it to look only at the events of one step.
     */
    private final List<String> heard = new ArrayList<>();
    private BillingManager manager;

    @Before
    public void setUp() throws Exception {
        Shell.reset();
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppState.activity = activity;
        manager = new BillingManager(activity, new BillingManager.PurchaseListener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onPurchaseCompleted(Purchase purchase) {
                heard.add("completed " + purchase.getSku());
            }

            @Override
            public void onConsumed(String consumeToken, int resultCode) {
                heard.add("consumed " + consumeToken + " " + resultCode);
            }

            @Override
            public void onResponseCode(int resultCode) {
                heard.add("code " + resultCode);
            }
        });
        // Runs the queued connection callback; after this, heard holds only "connected".
        idle();
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"original_price\":\"$1.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"vip\",\"type\":\"\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void load(String type, String sku) {
        manager.querySkuDetails(type, Arrays.asList(sku), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                heard.add("details " + details.size());
            }
        });
    }

    private static Purchase purchase(String sku, String order) throws Exception {
        // Builds a purchased item whose token is "t-" plus the order id, signed with "sig".
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"" + order + "\",\"purchaseToken\":\"t-"
                + order + "\",\"purchaseState\":1}", "sig");
    }

    private static String revenue() {
        StringBuilder text = new StringBuilder();
        // Joins every attribution log line, so a test can search for one order's revenue record.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Attribution")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void connectsLoadsPricesAndLaunchesAnUnpaidFlow() {
        assertEquals(Arrays.asList("connected"), heard);
        assertEquals(BillingClient.BillingResponseCode.OK, manager.getConnectionState());
        // With no details loaded, isSubscriptionSku returns true for any SKU.
        assertTrue("no details yet: counts as a subscription", manager.isSubscriptionSku("gems"));
        load(BillingClient.SkuType.INAPP, "gems");
        assertEquals("details 1", heard.get(1));
        assertEquals("$0.99", manager.getPrice("gems"));
        assertEquals("$1.99", manager.getPriceText("gems"));
        // An unknown SKU gives an empty price.
        assertEquals("", manager.getPrice("none"));
        assertFalse("its type is not the subscription type", manager.isSubscriptionSku("gems"));
        assertTrue(manager.isSubscriptionSku("none"));

        // purchase refuses a SKU without details and returns true once a flow starts.
        assertFalse(manager.purchase("none"));
        assertTrue(manager.purchase("gems"));
        idle();
        // The client's flow ends in USER_CANCELED, which reaches the listener as a code and shows
        // one toast.
        assertEquals("code " + BillingClient.BillingResponseCode.USER_CANCELED, heard.get(2));
        assertEquals(3, heard.size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void inAppPurchaseIsConsumedOnceAndTracked() throws Exception {
        load(BillingClient.SkuType.INAPP, "gems");
        heard.clear();
        BillingClient.completePurchase(purchase("gems", "o-1"));
        idle();
        // A completed purchase is heard as code 0 and then as completed, and the attribution line
        // holds amount, currency and order id.
        assertEquals(Arrays.asList("code 0", "completed gems"), heard);
        assertTrue(revenue(), revenue().contains(" 0.99 USD o-1"));

        heard.clear();
        manager.queryPurchases();
        // The in-app item was consumed after completing, so a later query reports only the
        // response code.
        assertEquals("consumed: nothing owned comes back", Arrays.asList("code 0"), heard);

        heard.clear();
        // Two consumes of an unowned token produce a single report, ITEM_NOT_OWNED.
        manager.consume("t-x", "x");
        manager.consume("t-x", "x");
        assertEquals(Arrays.asList("consumed t-x " + BillingClient.BillingResponseCode.ITEM_NOT_OWNED), heard);
    }

    @Test
    public void subscriptionIsAcknowledgedKeptAndQueriedBack() throws Exception {
        // Loads vip's details under the same type it was registered with.
        load("", "vip");
        heard.clear();
        BillingClient.completePurchase(purchase("vip", "o-2"));
        idle();
        assertEquals(Arrays.asList("code 0", "completed vip"), heard);
        assertTrue(revenue(), revenue().contains(" 4.99 USD o-2"));

        heard.clear();
        // The subscription is acknowledged rather than consumed, so queryPurchases reports it
        // again.
        manager.queryPurchases();
        assertTrue("still owned: " + heard, heard.contains("completed vip"));

        heard.clear();
        manager.queryPurchasesByType("");
        assertEquals(Arrays.asList("code 0", "completed vip"), heard);
    }

    @Test
    public void destroyEndsTheConnection() throws Exception {
        // Calling destroy twice must not throw; afterwards a completed purchase reaches no
        // listener, so heard stays at the connect event.
        manager.destroy();
        manager.destroy();
        BillingClient.completePurchase(purchase("gems", "o-3"));
        idle();
        assertEquals(Arrays.asList("connected"), heard);
    }
}
