/*
 * Buffers tracking events in memory and posts each batch as one JSON report to the api host read
 * from stored preferences. enqueue adds an event and may flush. flush snapshots the queue and
 * sends it asynchronously with OkHttp. finish then drops the sent events or counts a retry, and
 * replays any flush that was asked for meanwhile. The queue's monitor guards the queue and all the
 * flags.
 */
package com.appsflyer.events;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.payload.JsonSerializable;
import codec.StringDecoder;

/**
 * The queue behind TrackingConfigurator: events wait here until they are posted, in one JSON body,
 * to the report server of the api host that the login stored.
 */
class EventEngine {

    private static final String TAG = "EventEngine";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Also the lock for the flags below. Events stay here until a report that carries them
     * succeeds.
     */
    private final List<QueuedEvent> queue = new ArrayList<>();
    private String apiHost;
    private boolean enabled = true;
    private boolean sending;
    private boolean flushAgain;

    void enqueue(String eventName, JsonSerializable payload, boolean sendNow) {
        synchronized (queue) {
            queue.add(new QueuedEvent(eventName, payload));
        }
        if (sendNow) {
            flush();
        }
    }

    /**
     * Posts every queued event; a sent event leaves the queue, a failed one counts a retry.
     * A flush that comes while a report is in flight is made once that report finishes.
     */
    void flush() {
        final List<QueuedEvent> batch;
        synchronized (queue) {
            // Any one of these blocks a send: reporting is disabled, a report is in flight, there
            // is no host yet, or nothing is queued.
            if (!enabled || sending || TextUtils.isEmpty(apiHost) || queue.isEmpty()) {
                // Only a report in flight sets the replay flag. A flush refused for a missing host
                // or an empty queue is simply dropped.
                flushAgain |= sending;
                return;
            }
            // This is a snapshot, so events enqueued during the send stay queued for the next
            // report.
            batch = new ArrayList<>(queue);
            // Set under the lock so that a racing flush returns instead of sending the same events
            // twice.
            sending = true;
        }
        try {
            long now = System.currentTimeMillis();
            JSONArray events = new JSONArray();
            for (QueuedEvent event : batch) {
                // Every event in the batch gets the same send time, including events that were
                // sent before.
                event.setLastSentTime(now);
                JSONObject item = new JSONObject();
                item.put("id", event.getEventId());
                item.put("name", event.getEventName());
                // org.json drops a key that is put with null, so an event without a payload has no
                // data field.
                item.put("data", event.getPayload() == null ? null : event.getPayload().toJson());
                events.put(item);
            }
            JSONObject body = new JSONObject();
            body.put("type", ReportEndpoints.EVENT_REPORT_TYPE);
            body.put("events", events);
            Request request = new Request.Builder()
                    .url(apiHost + ReportEndpoints.REPORT_EVENTS_PATH)
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            // enqueue returns at once. The callback runs on an OkHttp thread, which is why finish
            // takes the lock.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "report failed", e);
                    finish(batch, false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any non-2xx status counts as a failure, and the whole batch is retried on a
                    // later flush.
                    finish(batch, response.isSuccessful());
                    response.close();
                }
            });
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, "report not sent", e);
            finish(batch, false);
        }
    }

    private void finish(List<QueuedEvent> batch, boolean sent) {
        boolean again;
        synchronized (queue) {
            sending = false;
            again = flushAgain;
            flushAgain = false;
            if (sent) {
                // Only the snapshot's events are removed; any enqueued during the send remain.
                queue.removeAll(batch);
            } else {
                for (QueuedEvent event : batch) {
                    event.setRetryCount(event.getRetryCount() + 1);
                }
            }
        }
        // Runs outside the lock, after the flags are reset, so the replay can start a fresh
        // report.
        if (again) {
            flush();
        }
    }

    /**
     * Reads back the api host that TrackingConfigurator.onLoginSuccess has just stored, and sends.
     */
    void onLoginInfoSaved() {
        // Reads the host from the event_sdk preferences under a decoded key. The empty default
        // keeps flush idle until a host is stored.
        apiHost = SdkUtils.getString(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
        flush();
    }

    /**
     * Disabling stops only new reports; one already in flight still finishes and updates the
     * queue.
     */
    void setEnabled(boolean enabled) {
        synchronized (queue) {
            this.enabled = enabled;
        }
    }

    void beginSession() {
        flush();
    }

    void onResume() {
        flush();
    }

    void onPause() {
        flush();
    }
}
