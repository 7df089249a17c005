/*
 * Races every host at once: connect builds the sorted candidates and then creates a socket for
 * each, all reporting to one shared listener. The first socket to open is handed to the scheduler
 * as the winner, and each later open, close or failure re-runs closeLosers. Once at most one other
 * socket is still connecting, closeLosers ranks candidates by open order into their slots, cancels
 * every non-winner and saves the weights.
 */
package net.norvotia;

import androidx.annotation.Nullable;

import codec.StringCodec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Note: we are destructive to the websockets we connect
 * */
public class ParallelRacer extends Racer {

    @Override
    String getName() {
        return StringCodec.decode(new byte[]{},"");
    }

    ParallelRacer(RaceScheduler scheduler) {
        super(scheduler);
    }

    private int finishedCount; // number of candidates who has called onOpen
    private int orderCounter = 0; // ranking, see candidate.order
    /**
     * Set once closeLosers has done its work, so later callbacks cannot re-rank the slots or save
     * again.
     */
    private boolean finished;

    private void closeLosers() {
        if (finished) return;

        int connectingCount = 0;
        for (Candidate candidate : candidates) {
            if (candidate.socket.getState() == RacerSocket.State.CONNECTING)
                connectingCount++;
        }
        // A winner plus one straggler still connecting is enough to stop; with no winner yet, it
        // waits until nothing is connecting.
        if ((winnerFound == true && connectingCount <= 1) || connectingCount == 0) {
            finished = true;
            for (Candidate candidate : candidates) {
                if (candidate.order != 0 && candidate.order != candidates.length)
                    candidate.slot.setWeight(2 * candidates.length - candidate.order - finishedCount - 1);
                if (candidate != winner) candidate.socket.cancel();
            }
            scheduler.saveWeights();
        }
    }

    WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            for (int i = 0; i < candidates.length; i++) {
                Candidate candidate = candidates[i];
                // Matches the callback's socket by identity to find which candidate opened.
                if (candidate == null || candidate.socket == null || candidate.socket != webSocket) continue;

                finishedCount++;
                candidate.order = ++orderCounter; // number starts with 1
                if (winnerFound == false) {
                    winnerFound = true;
                    winner = candidate;
                    scheduler.onRacerSuccess(ParallelRacer.this, (RacerSocket) webSocket, response);
                }
            }
            closeLosers();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            closeLosers();
            notifyIfAllFailed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable throwable, @Nullable Response response) {
            closeLosers();
            notifyIfAllFailed();
        }
    };


    @Override
    public void connect() {
        super.connect();
        for (final Candidate candidate : candidates) {
            candidate.socket = new RacerSocket(candidate.url, listener);
        }
    }

}
