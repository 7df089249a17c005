/*
 * Drives SessionTracker on Robolectric's main looper and records every SessionListener callback as
 * a string, so whole sequences can be compared in order. Heartbeat and end callbacks also keep
 * their session id, which lets the test tell one session from the next. Time moves only when
 * idleSeconds advances the paused looper's clock.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Only onHeartbeat and onSessionEnd fill this list, so its indexes count those two callbacks
     * alone.
     */
    private final List<String> sessionIds = new ArrayList<>();

    private final SessionListener listener = new SessionListener() {
        @Override
        public void onSessionStart() {
            calls.add("start");
        }

        @Override
        public void onHeartbeat(String sessionId, long sessionBegin, long lastBeat, long sinceLastBeat) {
            calls.add("heartbeat " + sinceLastBeat);
            sessionIds.add(sessionId);
        }

        @Override
        public void onSessionEnd(String sessionId, long sessionBegin, long duration) {
            calls.add("end " + duration);
            sessionIds.add(sessionId);
        }

        @Override
        public void onActivityDuration(String sessionId, long sessionBegin, String activityName, long beginTs, long duration) {
            calls.add("activity " + duration);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            calls.add("resumed");
        }

        @Override
        public void onActivityPauseFinished() {
            calls.add("pauseFinished");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            calls.add("paused");
        }
    };

    @Before
    public void setUp() throws Exception {
        Shell.reset();
    }

    /**
     * Advances the looper's virtual clock and runs every callback posted within that span.
     */
    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aSessionBeatsEveryThirtySecondsUntilTheLastActivityStops() throws Exception {
        new SessionTracker().start(RuntimeEnvironment.getApplication(), listener);
        // A second start with the same listener is expected to add nothing, as the single "start"
        // in the trace shows.
        new SessionTracker().start(RuntimeEnvironment.getApplication(), listener);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start().resume();
        // Sixty idle seconds give two heartbeats, each reporting 30000 ms since the one before.
        idleSeconds(60);
        controller.pause().stop();
        idleSeconds(60);
        assertEquals("[start, resumed, heartbeat 30000, heartbeat 30000, paused, activity 60000, heartbeat 0,"
                + " pauseFinished, end 60000]", calls.toString());
        // Index 0 is the first heartbeat and index 3 is the end, since the ids come from
        // heartbeat, heartbeat, heartbeat 0 and end. Both carry the same session.
        assertEquals(sessionIds.get(0), sessionIds.get(3));

        calls.clear();
        controller.start().resume();
        idleSeconds(30);
        // After a stop the resume comes before start, so a new session begins on the first resume.
        // Its heartbeat, at index 4, carries a new id.
        assertEquals("[resumed, start, heartbeat 30000]", calls.toString());
        assertNotEquals(sessionIds.get(0), sessionIds.get(4));
    }
}
