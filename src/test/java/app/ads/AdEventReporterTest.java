/*
 * Checks that AdEventReporter.reportEvent adds exactly one event to the tracking queue and logs
 * one attribution line. setUp calls TrackingConfigurator.init, then reads the queue by reflection
 * from the static engine field, so the test sees the same list that reportEvent appends to.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.MaxAd;
import com.appsflyer.events.TrackingConfigurator;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {

    private List<?> queue;

    @Before
    public void setUp() throws Exception {
        Shell.reset();
        TrackingConfigurator.init(RuntimeEnvironment.getApplication());
        Field engine = TrackingConfigurator.class.getDeclaredField("engine");
        engine.setAccessible(true);
        queue = (List<?>) Shell.get(engine.get(null), "queue");
    }

    @Test
    public void reportEventQueuesATrackingEventAndTellsAttribution() throws Exception {
        // The queue may already hold events from init, so the test compares sizes and reads the
        // entry at the old size.
        int queued = queue.size();
        AdEventReporter.reportEvent(AdEventType.IMPRESSION, AdEventType.BANNER, new MaxAd("unit", "SomeNetwork", 0.5, "creative"));
        assertEquals(queued + 1, queue.size());
        Object payload = Shell.get(queue.get(queued), "payload");
        assertEquals("an unknown network comes back as it is", "SomeNetwork", Shell.get(payload, "network"));
        // The event type lands in the payload's currency field and the ad's revenue, 0.5, in
        // amount.
        assertEquals(AdEventType.IMPRESSION, Shell.get(payload, "currency"));
        assertEquals(0.5, (Double) Shell.get(payload, "amount"), 0);
        // The attribution line joins the format and the event type with no space between them.
        assertEquals("event bannerimpression", ShadowLog.getLogsForTag("Attribution").get(0).msg);
    }
}
