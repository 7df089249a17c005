/*
 * Holds one report waiting to be sent: its event name, its payload, an id, and a retry count and
 * last-send time that both start at zero and change only through their setters.
 */
package com.appsflyer.events;

import app.payload.JsonSerializable;

class QueuedEvent {

    private long lastSentTime = 0;
    private int retryCount = 0;
    private int eventId;

    private String eventName;

    private JsonSerializable payload;

    QueuedEvent(String eventName, JsonSerializable payload){
        // The id is the creation time in whole seconds, so two events built within the same second
        // get the same id.
        this.eventId = SdkUtils.getCurrentTimeSeconds();
        this.eventName = eventName;
        this.payload = payload;
    }

    long getLastSentTime() {
        return lastSentTime;
    }


    void setLastSentTime(long lastSentTime) {
        this.lastSentTime = lastSentTime;
    }


    int getEventId() {
        return eventId;
    }


    String getEventName() {
        return eventName;
    }


    public int getRetryCount() {
        return retryCount;
    }

    JsonSerializable getPayload() {
        return payload;
    }
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
