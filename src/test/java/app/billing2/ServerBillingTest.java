/*
 * Integration tests of the server-checked BillingManager over a WebSocket to a GameServer run
 * inside the test. setUp registers one in-app product, registers the billing listeners, connects
 * the socket and waits up to 10 s for HeartbeatScheduler to report a server time. Tests then watch
 * two channels: frames the server received, counted by their type field, and messages the game
 * got, read from ConchJS log entries. Waits poll with a 10 s limit instead of idling the looper.
 */
package app.billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.events.AppContextHolder;
import com.appsflyer.plugin.AppsFlyerPluginCore;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;
import store.ConfigHolder;
import testutil.Shell;

/**
 * The server-checked billing after registerListeners, linked to the stand-in game server, with the
 * game's bridge of a plain activity. Hidden JSON keys read as "": a purchase's "" key is its key.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerBillingTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        Shell.reset();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
        server = new GameServer();
        // Port 0 lets the server pick a port; the URL below reads it back with getPort.
        server.start(0);
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppsFlyerPluginCore.getInstance().init(activity);
        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        BillingManager.getInstance().registerListeners(activity);
        com.appsflyer.socket.SocketClient.getInstance().connect(new String[]{"ws://127.0.0.1:" + server.getPort() + "/"});
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HeartbeatScheduler.getInstance().getServerTime() > 0;
            }
        }, 10000);
    }

    @After
    public void tearDown() throws Exception {
        // Shut down after each test, so the next setUp gets a fresh server and port.
        server.shutdown();
    }

    /** What the game got through the bridge. */
    private static String game() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJS")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * Waits until at least count frames of the type arrive, then returns the actual number, which
     * may be higher.
     */
    private int frames(final String type, final int count) throws Exception {
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(type) >= count;
            }
        }, 10000);
        return count(type);
    }

    private int count(String type) {
        int n = 0;
        // Locks the list while iterating, since the server adds frames to it.
        synchronized (server.received) {
            for (String frame : server.received) {
                // Matches the type field as it appears in serialised JSON, e.g. "type":"check"
                // from CheckRequest.
                if (frame.contains("\"type\":\"" + type + "\"")) {
                    n++;
                }
            }
        }
        return n;
    }

    private void waitForGame(final String text) throws Exception {
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game().contains(text);
            }
        }, 10000);
    }

    @Test
    public void heartbeatSendsTheItemDetailsToTheGame() {
        // Only gems_100 has details, so the subscription list sent to the game is empty.
        assertTrue(game(), game().contains("onBillingIapItemDetails[{\"id\":\"gems_100\",\"price\":\"$0.99\""));
        assertTrue("a product without a price is left out", game().contains("onBillingSubscribeItemDetails[]"));
    }

    @Test
    public void inAppPurchaseIsCheckedKeptPendingAndSentAgain() throws Exception {
        BillingClient.completePurchase(new Purchase("{\"productId\":\"gems_100\",\"orderId\":\"o-1\","
                + "\"purchaseToken\":\"t-1\",\"purchaseState\":1,\"\":\"t-1\"}", "sig"));
        // A completed in-app purchase produces one check frame carrying the signature and the
        // app's package name.
        assertEquals(1, frames("check", 1));
        String check = server.received.get(server.received.size() - 1);
        assertTrue(check, check.contains("\"signature\":\"sig\"") && check.contains("\"packageName\":\""
                + RuntimeEnvironment.getApplication().getPackageName() + "\""));
        // While unconsumed, the order is reported to the game as pending.
        waitForGame("onBillingIapUnconsumedItemUpdated[{\"id\":\"gems_100\",\"orderId\":\"o-1\"}]");

        // One heartbeat interval later, the pending purchase is checked a second time; after
        // consume, no further check is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatScheduler.INTERVAL_MS));
        assertEquals(2, frames("check", 2));
        BillingManager.getInstance().consumeBillingIapPurchase("o-1");
        frames("consume", 1);
        assertEquals("sent again once", 2, count("check"));
    }

    @Test
    public void subscriptionIsVerifiedUnlessAValidItemMatches() throws Exception {
        BillingClient.completePurchase(new Purchase("{\"productId\":\"vip_month\",\"orderId\":\"o-2\","
                + "\"purchaseToken\":\"t-2\",\"purchaseState\":1,\"\":\"vip_month\"}", "sig"));
        // A subscription goes through verify rather than check.
        assertEquals(1, frames("verify", 1));
        waitForGame("onBillingSubscribeUpdated[{\"id\":\"vip_month\"");
        // The server's reply is stored in ConfigHolder, with vip_month as its first item.
        assertEquals("vip_month", ConfigHolder.getInstance().response.items.get(0).id);

        // vip_month matches the stored valid item and sends nothing; gems_500 does not match and
        // sends the second verify.
        BillingManager.getInstance().onText("{\"\":\"vip_month\"}");
        BillingManager.getInstance().onText("{\"\":\"gems_500\"}");
        frames("verify", 2);
        BillingManager.getInstance().consumeBillingIapPurchase("o-2");
        frames("consume", 1);
        assertEquals("the valid vip_month item matched", 2, count("verify"));
    }
}
