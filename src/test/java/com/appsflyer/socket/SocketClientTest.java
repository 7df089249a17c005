/*
 * Tests SocketClient against a GameServer over a local WebSocket. setUp registers one listener for
 * every EventType that keeps the latest payload of each type, so a test can wait with posted() and
 * then read what came with the event; heartbeats() counts the server frames that contain
 * "heartbeat". One test connects, sends a CheckRequest and checks the billing and config replies.
 * The other makes the only host fail, then starts the server on that port and lets the retry timer
 * reconnect.
 */
package com.appsflyer.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.GameSdk;
import com.appsflyer.events.AppContextHolder;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.billing2.HeartbeatScheduler;
import event.EventBus;
import event.EventListener;
import event.EventType;
import net.welrolor.ConfigResponse;
import network.ResponseEvent;
import requests.CheckRequest;
import server.GameServer;
import store.ConfigHolder;
import store.RemoteConfig;
import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    private GameServer server;
    /**
     * The EnumMap holds one payload per type, and a later event of the same type replaces the
     * earlier one.
     */
    private final Map<EventType, Object> events = new EnumMap<>(EventType.class);

    @Before
    public void setUp() throws Exception {
        Shell.reset();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        server = new GameServer();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(EventType type, Object payload) {
                events.put(type, payload);
            }
        };
        for (EventType type : EventType.values()) {
            EventBus.getInstance().register(listener, type);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Callable<Boolean> posted(final EventType type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.containsKey(type);
            }
        };
    }

    private Callable<Boolean> heartbeats(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int sent = 0;
                // The count runs over a snapshot taken with toArray, so frames that arrive during
                // the count are seen on the next poll.
                for (String frame : server.received.toArray(new String[0])) {
                    sent += frame.contains("heartbeat") ? 1 : 0;
                }
                return sent == count;
            }
        };
    }

    @Test
    public void linkedClientSendsRequestsAndRoutesFrames() throws Exception {
        CheckRequest check = new CheckRequest();
        check.data.payload = "{\"productId\":\"gems_100\",\"orderId\":\"o1\"}";
        // Before connect, send refuses and returns false.
        assertFalse(SocketClient.getInstance().send(check));
        server.start(0);
        // The server took port 0, so its actual port is read back to build the URL.
        SocketClient.getInstance().connect(new String[]{"ws://127.0.0.1:" + server.getPort() + "/"});

        Shell.waitFor(posted(EventType.HEARTBEAT), 10000);
        // The HEARTBEAT payload is the link state SocketLink.State.Tk.
        assertSame(SocketLink.State.Tk, events.get(EventType.HEARTBEAT));
        // The server clock must be within 5 s of local time.
        assertEquals(System.currentTimeMillis(), HeartbeatScheduler.getInstance().getServerTime(), 5000);
        assertTrue(events.containsKey(EventType.CONFIG_UPDATED));
        assertEquals("vip_month", RemoteConfig.getInstance().getSettings().config.itemLists.items.get(0).key);
        // The held detail object is kept so a later check can show that the next update changed it
        // in place.
        ConfigResponse.ConfigDetail held = ConfigHolder.getInstance().response;

        events.clear();
        // Once linked, send returns true, and the request reaches the server as its Gson JSON.
        assertTrue(SocketClient.getInstance().send(check));
        Shell.waitFor(posted(EventType.CONFIG_UPDATED), 10000);
        assertTrue(server.received.contains(GameSdk.getGson().toJson(check)));
        ResponseEvent answer = (ResponseEvent) events.get(EventType.BILLING_RESPONSE);
        assertEquals("check", answer.type);
        assertTrue(answer.body.contains("200"));
        // The same object is still held after the new config, and its first item is now gems_100,
        // the product in the check's payload.
        assertSame(held, ConfigHolder.getInstance().response);
        assertEquals("gems_100", held.items.get(0).id);

        // Advancing the looper by 30 s fires the heartbeat timer a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Shell.waitFor(heartbeats(2), 10000);
    }

    @Test
    public void triesAgainAfterAllHostsFailed() throws Exception {
        // Binding port 0 and then closing gives a port that nothing listens on, so the first
        // connect fails.
        ServerSocket free = new ServerSocket(0);
        free.close();
        SocketClient.getInstance().connect(new String[]{"ws://127.0.0.1:" + free.getLocalPort() + "/"});
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends as soon as SocketClient has logged anything, which is taken here
                // as the sign that the attempt failed.
                return !ShadowLog.getLogsForTag("SocketClient").isEmpty();
            }
        }, 10000);
        server.start(free.getLocalPort());
        // Idling for RETRY_MS fires the retry, which now reaches the server and sends one
        // heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SocketClient.RETRY_MS));
        Shell.waitFor(heartbeats(1), 10000);
    }
}
