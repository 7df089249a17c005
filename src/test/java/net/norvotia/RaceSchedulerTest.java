/*
 * Runs RaceScheduler against two local MockWebServers and a closed port. The fast server answers
 * each WebSocket upgrade at once from its queue, the slow one holds every upgrade until slowGate
 * opens, and the closed port refuses. The callback counts results and keeps the winning socket,
 * and the tests poll those fields through Shell.waitFor. setUp must reset the shell's singletons
 * and give AppContextHolder the Robolectric application before any start. tearDown opens the gate
 * so slow's blocked dispatcher thread can return before both servers shut down.
 */
package net.norvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.events.AppContextHolder;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import okhttp3.Response;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class RaceSchedulerTest {

    private final MockWebServer fast = new MockWebServer();
    private final MockWebServer slow = new MockWebServer();
    /**
     * Slow's upgrades stay pending until this opens, which only tearDown and
     * aReplacedRacersSuccessIsIgnored do.
     */
    private final CountDownLatch slowGate = new CountDownLatch(1);
    private RacerSocket winner;
    private int successes;
    private int allFailed;

    private final RaceScheduler.Callback callback = new RaceScheduler.Callback() {
        @Override
        public void onSuccess(RacerSocket socket, Response response) {
            winner = socket;
            successes++;
        }

        @Override
        public void onAllFailed() {
            allFailed++;
        }
    };

    private final WebSocketListener quiet = new WebSocketListener() {
    };

    @Before
    public void setUp() throws Exception {
        Shell.reset();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // Two upgrades are queued because the first test races on fast twice, and each request
        // takes one queued response.
        fast.enqueue(new MockResponse().withWebSocketUpgrade(quiet));
        fast.enqueue(new MockResponse().withWebSocketUpgrade(quiet));
        slow.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                slowGate.await();
                return new MockResponse().withWebSocketUpgrade(quiet);
            }
        });
        fast.start(0);
        slow.start(0);
    }

    @After
    public void tearDown() throws Exception {
        slowGate.countDown();
        fast.shutdown();
        slow.shutdown();
    }

    private static String url(MockWebServer server) {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * Binds a free port and closes it at once, so the returned URL has no listener and its
     * connection is refused.
     */
    private static String refused() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "ws://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /**
     * Polls for an exact count, so one success too many makes it time out rather than pass.
     */
    private void waitForSuccesses(final int count) throws Exception {
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return successes == count;
            }
        }, 10000);
    }

    @Test
    public void firstToOpenWinsThenAStartWithinFiveMinutesRacesStaggered() throws Exception {
        // Fast is listed last but opens first, so its win shows that opening order, not list
        // order, picks the winner.
        String[] hosts = {url(slow), refused(), url(fast)};
        RaceScheduler scheduler = RaceScheduler.getInstance();
        scheduler.start(hosts, callback);
        waitForSuccesses(1);
        assertEquals(fast.getPort(), winner.request().url().port());
        final Racer parallel = (Racer) Shell.get(scheduler, "racer");
        // After the win every other candidate must end FAILED, including slow, whose upgrade the
        // gate still holds.
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Racer.Candidate candidate : parallel.candidates) {
                    if (candidate != parallel.winner && candidate.socket.getState() != RacerSocket.State.FAILED) {
                        return false;
                    }
                }
                return true;
            }
        }, 10000);

        // Dropping the singleton makes getInstance build a new object, so the weights checked next
        // come from state kept outside the old one: 3 for the fast winner, 0 for the slow loser.
        Shell.setStatic("net.norvotia.RaceScheduler", "instance", null);
        RaceScheduler reloaded = RaceScheduler.getInstance();
        assertEquals(3, reloaded.totalWeight(hosts[2]));
        assertEquals(0, reloaded.totalWeight(hosts[0]));

        // Starting again on the first scheduler soon after its win must give a StaggeredRacer. It
        // puts fast first and, once fast opens, never creates sockets for the other two
        // candidates.
        scheduler.start(hosts, callback);
        Racer staggered = (Racer) Shell.get(scheduler, "racer");
        assertTrue(staggered instanceof StaggeredRacer);
        waitForSuccesses(2);
        assertEquals(fast.getPort(), winner.request().url().port());
        assertEquals(hosts[2], staggered.candidates[0].url);
        assertNull(staggered.candidates[1].socket);
        assertNull(staggered.candidates[2].socket);
    }

    @Test
    public void allRefusedCallsOnAllFailed() throws Exception {
        // Two refused ports: onAllFailed must fire exactly once and no success may be reported.
        RaceScheduler.getInstance().start(new String[]{refused(), refused()}, callback);
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return allFailed == 1;
            }
        }, 10000);
        assertEquals(0, successes);
    }

    @Test
    public void aReplacedRacersSuccessIsIgnored() throws Exception {
        RaceScheduler scheduler = RaceScheduler.getInstance();
        scheduler.start(new String[]{url(slow)}, callback);
        final Racer replaced = (Racer) Shell.get(scheduler, "racer");
        // This start replaces the racer waiting on slow. Once the gate opens below, the old
        // racer's socket reaches OPEN, yet the count must stay at the single fast success.
        scheduler.start(new String[]{url(fast)}, callback);
        waitForSuccesses(1);
        slowGate.countDown();
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replaced.candidates[0].socket.getState() == RacerSocket.State.OPEN;
            }
        }, 10000);
        assertEquals(1, successes);
    }
}
