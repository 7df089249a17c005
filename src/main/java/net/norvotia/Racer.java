/*
 * Base for the racers: connect turns scheduler.hosts into Candidates, each with its host's stored
 * weight sum and a fresh slot, and sorts them heaviest first. Subclasses open sockets for the
 * candidates, set winner and winnerFound, and call notifyIfAllFailed when sockets end.
 */
package net.norvotia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Racer {

    protected boolean winnerFound = false;
    protected final RaceScheduler scheduler;
    abstract String getName();

    Racer(RaceScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * index is the launch position in StaggeredRacer; order is the open rank in ParallelRacer (0
     * means never opened); weightSum is the sort key.
     */
    class Candidate {
        String url;
        RacerSocket socket;
        public int index;
        public RaceScheduler.Slot slot;
        public int order;
        public int weightSum;
    }

    Candidate winner;

    protected Candidate[] candidates;

    public void connect() {
        // scheduler.start sets hosts before calling connect.
        String[] hosts = scheduler.hosts;
        List<Candidate> list = new ArrayList<>();
        for (String host : hosts) {
            Candidate candidate = new Candidate();
            candidate.url = host;
            // Taken before newSlot adds this race's slot, which starts at 0 anyway.
            candidate.weightSum = scheduler.totalWeight(host);
            candidate.slot = scheduler.newSlot(host);
            list.add(candidate);
        }
        // Descending by weightSum: sums 5, 0, 12 sort as 12, 5, 0. Ties keep host order because
        // the sort is stable.
        Collections.sort(list, new Comparator<Candidate>() {
            @Override
            public int compare(Candidate o1, Candidate o2) {
                int compareResult = o1.weightSum - o2.weightSum;
                if (compareResult > 0)
                    return -1;
                else if (compareResult < 0)
                    return 1;
                else
                    return 0;
            }
        });
        candidates = new Candidate[hosts.length];
        list.toArray(candidates);
    }

    protected void notifyIfAllFailed() {
        int failedCount = 0;
        for (int i = 0; i < candidates.length; i++) {
            Candidate candidate = candidates[i];
            // Candidates with no socket yet, or removed after a win, are not counted, so the total
            // reaches candidates.length only when every candidate has a socket that closed or
            // failed.
            if (candidate == null || candidate.socket == null) continue;
            if (candidate.socket.getState() == RacerSocket.State.CLOSED
                    || candidate.socket.getState() == RacerSocket.State.FAILED) {
                failedCount++;
            }
        }
        if (failedCount == candidates.length) {
            scheduler.onRacerFailure(this);
        }
    }

}
