/*
 * Chooses how to race a set of hosts and remembers which hosts won. start picks a ParallelRacer or
 * StaggeredRacer and calls connect; the racer asks for a new Slot per host, later writes a weight
 * into it and calls saveWeights, then reports through onRacerSuccess or onRacerFailure, which
 * forward to the Callback. Weights persist as JSON in secure storage and are loaded once when the
 * singleton is built; their per-host sums order the hosts in later races.
 */
package net.norvotia;

import androidx.collection.ArrayMap;

import codec.StringCodec;

import com.appsflyer.events.AppContextHolder;
import app.billing.Logger;
import okhttp3.Response;

import app.util.AppUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one racer at a time; results from a replaced racer are ignored.
 */
public class RaceScheduler {

    private static RaceScheduler instance;

    protected RaceScheduler() {
        lastRunTime = System.currentTimeMillis();
        loadWeights();
    }

    /**
     * Per host, the most recent slots in creation order, capped at MAX_SLOT_HISTORY; a host's sum
     * decides its place in the next race.
     */
    private final Map<String, List<Slot>> slotsByHost = new ArrayMap<>();

    /**
     * calc sum(slot for each slot in hosts[host].slots)
     */
    public int totalWeight(String host) {
        if (!slotsByHost.containsKey(host)) return 0;
        List<Slot> slots = slotsByHost.get(host);
        if (slots == null) return 0;
        // Unknown hosts and empty lists give 0, so such hosts sort together with the
        // lowest-weighted ones.
        int result = 0;
        for (Slot slot : slots) {
            if (slot ==  null) continue;
            result += slot.weight;
        }
        return result;
    }

    public static RaceScheduler getInstance() {
        // Created lazily on first call; the constructor also loads the stored weights.
        if (instance == null) {
            instance = new RaceScheduler();
        }
        return instance;
    }

    private void loadWeights() {
        String weightJson = AppUtils.getSecureString(AppContextHolder.getContext(),
                StringCodec.decode(new byte[]{},""), "");
        try {
            // The stored form is a JSON object whose keys are hosts and whose values are arrays of
            // weights; array entries that are not ints read as 0. If the object itself cannot be
            // parsed, the map stays empty.
            JSONObject weightObject = new JSONObject(weightJson);
            Iterator<String> iter = weightObject.keys();

            while (iter.hasNext()) {
                String host = iter.next();
                List<Slot> slots = new LinkedList<>();
                slotsByHost.put(host, slots);
                JSONArray array = weightObject.optJSONArray(host);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        Slot slot = new Slot();
                        slot.weight = array.optInt(i, 0);
                        slots.add(slot);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveWeights() {
        try {
            JSONObject weightObject = new JSONObject();
            // Writes the whole map back in the same shape that loadWeights reads, replacing the
            // stored string.
            for (Map.Entry<String, List<Slot>> pair : slotsByHost.entrySet()) {
                String host = pair.getKey();
                JSONArray array = new JSONArray();
                List<Slot> slots = pair.getValue();
                for (Slot slot : slots) {
                    array.put(slot.weight);
                }
                weightObject.put(host, array);
            }
            AppUtils.putSecureString(AppContextHolder.getContext(),
                    StringCodec.decode(new byte[]{},""), weightObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String TAG = StringCodec.decode(new byte[]{},"");

    private static final int MAX_SLOT_HISTORY = 10;

    /**
     * Hands out the slot a racer writes its result into; since the candidate keeps this reference,
     * setWeight changes the map entry directly. New slots start at weight 0.
     */
    Slot newSlot(String host) {
        Slot slot = new Slot();
        List<Slot> slots;
        if (!slotsByHost.containsKey(host)) {
            slots = new LinkedList<>();
            slotsByHost.put(host, slots);
        } else{
            slots = slotsByHost.get(host);
        }
        slots.add(slot);
        // Keeps the last 10 slots per host: adding an 11th drops the oldest, so old results age
        // out of totalWeight.
        if (slots.size() > MAX_SLOT_HISTORY) {
            slots.remove(0);
        }
        return slot;
    }


    private static final long RESET_INTERVAL_MS = 5 * 60 * 1000;  // after this interval, race all hosts in parallel again
    private Racer racer;
    private long lastRunTime = 0;
    private boolean firstRun = true;
    String[] hosts;
    private Callback callback;

    public void start(String[] hosts, Callback callback) {
        this.callback = callback;
        this.hosts = hosts;

        // lastRunTime comes from the constructor and only moves on a reset. For example, built at
        // minute 0: the first start races in parallel, a start at minute 2 is staggered, and a
        // start at minute 6 (past 300000 ms) is parallel again and moves the timer to minute 6.
        if (firstRun) {
            firstRun = false;
            racer = new ParallelRacer(this);
        } else if (System.currentTimeMillis() - lastRunTime > RESET_INTERVAL_MS) {
            racer = new ParallelRacer(this); // reset memory to launch a fully parallel
            lastRunTime = System.currentTimeMillis();
        } else {
            racer = new StaggeredRacer(this);
        }

        // Replaces any earlier racer, so that racer's later results fail the identity checks
        // below.
        racer.connect();
    }

    public void onRacerSuccess(Racer racer, RacerSocket socket, Response response) {
        // Ignores callbacks from a racer that start has since replaced.
        if (this.racer != racer) return;
        Logger.debug(TAG, racer.getName() + StringCodec.decode(new byte[]{},"") + racer.winner.url);
        if (callback != null)
            callback.onSuccess(socket, response);
    }

    public void onRacerFailure(Racer racer) {
        if (this.racer != racer) return;
        if (callback != null)
            callback.onAllFailed();
    }


    /**
     * Mutable weight holder shared between a racer's candidate and slotsByHost.
     */
    public static class Slot {
        public int weight;
        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

    public void init(){}

    public interface Callback {
        void onSuccess(RacerSocket socket, Response response);
        void onAllFailed();
    }

}
