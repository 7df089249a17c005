/*
 * Launches hosts one after another, best-weighted first, on the main looper: mRunnable opens the
 * next candidate's socket and schedules itself for the one after. The first socket to open wins.
 * Pending launches and the other sockets are cancelled, and the losers are removed. The winner's
 * slot gets a weight from its launch position, weights are saved and the scheduler is told.
 */
package net.norvotia;

import android.os.Handler;
import android.os.Looper;

import codec.StringCodec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class StaggeredRacer extends Racer {

    @Override
    String getName() {
        return StringCodec.decode(new byte[]{},"");
    }

    StaggeredRacer(RaceScheduler scheduler) {
        super(scheduler);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            if (winnerFound == false) {
                winnerFound = true;
                // Stops launches still queued, so no new socket starts after a winner.
                mHandler.removeCallbacks(mRunnable);
                for (int i = 0; i < candidates.length; i++) {
                    Candidate candidate = candidates[i];
                    if (candidate == null || candidate.socket == null) continue;
                    if (candidate.socket == webSocket) {
                        winner = candidate;
                        if (candidate.index != 0)
                            candidate.slot.setWeight(3 * candidate.index - 1);
                    } else {
                        candidate.socket.cancel();
                        // Nulling losers keeps notifyIfAllFailed from counting them.
                        candidates[i] = null;
                    }
                }
                scheduler.saveWeights();
                scheduler.onRacerSuccess(StaggeredRacer.this, (RacerSocket) webSocket, response);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            notifyIfAllFailed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
            notifyIfAllFailed();
        }
    };


    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Also covers an empty host list, where candidates.length - 1 is -1.
            if (nextIndex > candidates.length - 1) return;

            final Candidate candidate = candidates[nextIndex];
            candidate.index = nextIndex;
            candidate.socket = new RacerSocket(candidate.url, listener);

            if (nextIndex >= candidates.length -1) {
                // all candidates launched, waiting for one success
                return;
            } else {
                nextIndex++;
                // Delays grow: index 0 launches at once, index 1 after 2 s, index 2 after 3 s
                // more, and index 3 after 4 s more.
                mHandler.postDelayed(mRunnable, (nextIndex + 1) * 1000);
            }
        }
    };

    private int nextIndex = 0;

    @Override
    public void connect() {
        super.connect();
        // The first launch runs synchronously inside connect.
        mRunnable.run();
    }

}
