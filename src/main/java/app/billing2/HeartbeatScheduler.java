/*
 * Keeps a self-rescheduling heartbeat going on the main-thread handler while the socket is linked,
 * and records the server clock from each time answer. SocketClient calls start when a link is made
 * and stop when it is lost. onTime is fed from the server's time frames and announces each answer
 * on the event bus.
 */
package app.billing2;

import com.appsflyer.events.AppContextHolder;
import com.appsflyer.socket.SocketClient;
import com.appsflyer.socket.SocketLink;

import event.EventBus;
import event.EventType;

/**
 * Sends a heartbeat to the game's server every 30 s while linked, and keeps the server's clock
 * from each answer.
 */
public class HeartbeatScheduler {

    static final long INTERVAL_MS = 30 * 1000L;

    private static HeartbeatScheduler instance;
    private long serverTime = 0L;
    private boolean running;

    private static class Heartbeat {
        String type = "heartbeat";
    }

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            // stop clears this flag, so a beat that still runs after stop neither sends nor
            // reschedules.
            if (!running) {
                return;
            }
            // send returns false when no open socket exists, so a beat during a reconnect is
            // dropped rather than queued.
            SocketClient.getInstance().send(new Heartbeat());
            AppContextHolder.getHandler().postDelayed(beat, INTERVAL_MS);
        }
    };

    public static synchronized HeartbeatScheduler getInstance() {
        if (instance == null) {
            instance = new HeartbeatScheduler();
        }
        return instance;
    }

    /**
     * Sends the first heartbeat now, then one every 30 s.
     */
    public void start() {
        // Clearing first means a second start never leaves two beat chains posted on the handler.
        stop();
        running = true;
        beat.run();
    }

    public void stop() {
        running = false;
        AppContextHolder.getHandler().removeCallbacks(beat);
    }

    /**
     * The server's answer to a heartbeat.
     *
     * @param seconds the server's clock
     */
    public void onTime(int seconds) {
        // Widened to long before multiplying so the product cannot overflow int; 3000000 s becomes
        // 3000000000 ms, past the int range.
        serverTime = seconds * 1000L;
        EventBus.getInstance().post(EventType.HEARTBEAT, SocketLink.State.Tk);
    }

    /**
     * @return the server's clock in milliseconds, 0 until the first answer
     */
    public long getServerTime() {
        return serverTime;
    }
}
