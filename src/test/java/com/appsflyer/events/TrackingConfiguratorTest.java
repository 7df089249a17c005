/*
 * Tests the TrackingConfigurator event queue against a MockWebServer on the loopback address.
 * Events logged before login are held; onLoginSuccess supplies the report URL, after which queued
 * events go out in one POST whose body carries an events array. The tests read both sides:
 * nextReport decodes the next request, and queue() reaches the engine's private list to see sizes
 * and retry counts. Each test starts from Shell.reset and a fresh init.
 */
package com.appsflyer.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class TrackingConfiguratorTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Shell.reset();
        server = new MockWebServer();
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        TrackingConfigurator.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void login() {
        TrackingConfigurator.onLoginSuccess("uid", server.url("/").toString());
        // Idling the main looper runs the work that the login posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payloads of the events that the next report carries. */
    private String nextReport() throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        JSONArray events = new org.json.JSONObject(request.getBody().readUtf8()).getJSONArray("events");
        StringBuilder payloads = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            // Each event's data field is followed by a space, so two events read as {"":1} {"":2}.
            payloads.append(events.getJSONObject(i).get("data")).append(' ');
        }
        return payloads.toString().trim();
    }

    @SuppressWarnings("unchecked")
    private static List<QueuedEvent> queue() throws Exception {
        Field engine = TrackingConfigurator.class.getDeclaredField("engine");
        engine.setAccessible(true);
        // The engine sits in a private static field, and its queue is read through Shell.get.
        return (List<QueuedEvent>) Shell.get(engine.get(null), "queue");
    }

    private static void waitForQueue(final int size, final int retries) throws Exception {
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<QueuedEvent> queue = queue();
                // An empty queue passes on size alone; otherwise the head event's retry count must
                // match as well.
                return queue.size() == size && (size == 0 || queue.get(0).getRetryCount() == retries);
            }
        }, 5000);
    }

    @Test
    public void everyLogKindIsKeptUntilTheLoginGivesAHostThenPostedOnce() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("k", 1);
        Map<String, Object> withNull = new HashMap<>();
        withNull.put("k", null);
        TrackingConfigurator.logIntEvent("int", 7);
        TrackingConfigurator.logStringEvent("string", "s");
        TrackingConfigurator.logMapEvent("map", map);
        TrackingConfigurator.logMapEvent("map", withNull);
        TrackingConfigurator.logValidatedStringEvent("valid", "v");
        TrackingConfigurator.logValidatedStringEvent("valid", null);
        TrackingConfigurator.logJsonEvent("json", "{\"j\":2}");
        TrackingConfigurator.logStringEvent("", "unnamed");
        TrackingConfigurator.logCustomEventDetailed("cat", "id", "title", "content", "type", 1.5, "USD", "p1", "p2", "p3");
        // Of the nine calls three are dropped: the map holding a null, the null validated string
        // and the empty-named event, so six stay queued.
        assertEquals(6, queue().size());
        // There is no host yet, so nothing has been sent.
        assertEquals(0, server.getRequestCount());

        login();

        // All six go out in one POST in logging order, and the detailed custom event keeps only
        // its last field, p3.
        assertEquals("{\"\":7} {\"\":\"s\"} {\"\":{\"k\":1}} {\"\":\"v\"} {\"\":{\"j\":2}} {\"\":\"p3\"}", nextReport());
        // A successful report empties the queue with no retry counted.
        waitForQueue(0, 0);
    }

    @Test
    public void nothingIsSentWhileDisabled() throws Exception {
        login();
        TrackingConfigurator.setEnabled(false);
        // While tracking is disabled a send-now call still sends nothing for 500 ms. The event is
        // kept, though, since the later report carries both 1 and 2.
        TrackingConfigurator.logEvent("off", 1, true);
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        TrackingConfigurator.setEnabled(true);
        TrackingConfigurator.logEvent("on", 2, true);
        assertEquals("{\"\":1} {\"\":2}", nextReport());
    }

    @Test
    public void aSendNowCallWhileAReportIsInFlightIsSentWhenItFinishes() throws Exception {
        // Only the first response is delayed by 300 ms. x2's send-now arrives while x1's report is
        // in flight and goes out in a second request once that report finishes.
        server.enqueue(new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS));
        login();
        TrackingConfigurator.logEvent("x1", 1, true);
        TrackingConfigurator.logEvent("x2", 2, true);
        assertEquals("{\"\":1}", nextReport());
        assertEquals("{\"\":2}", nextReport());
        waitForQueue(0, 0);
    }

    @Test
    public void aFailedReportKeepsItsEventsAndCountsTheRetry() throws Exception {
        // The first response is a 500, so the event stays queued with retry count 1 and a
        // last-sent time.
        server.enqueue(new MockResponse().setResponseCode(500));
        login();
        TrackingConfigurator.logEvent("fails", 1, true);
        assertEquals("{\"\":1}", nextReport());
        waitForQueue(1, 1);
        assertTrue(queue().get(0).getLastSentTime() > 0);

        // With the server down the connection is refused. The second send fails too, both events
        // stay queued, and the head's retry count reaches 2.
        server.shutdown();
        TrackingConfigurator.logEvent("refused", 2, true);
        waitForQueue(2, 2);
    }

    @Test
    public void anActivityResumeOrPauseSendsTheQueue() throws Exception {
        login();
        TrackingConfigurator.logIntEvent("resumed", 3);
        // setup() runs create through resume, and the resume is what triggers the report.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("{\"\":3}", nextReport());
        waitForQueue(0, 0);

        TrackingConfigurator.logIntEvent("paused", 4);
        // A pause sends whatever is queued in the same way.
        controller.pause();
        assertEquals("{\"\":4}", nextReport());
    }
}
