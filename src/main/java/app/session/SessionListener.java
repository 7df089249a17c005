/*
 * Callback contract through which session tracking reports session start and end, periodic
 * heartbeats, per-activity visible durations and raw resume and pause events to a consumer.
 */
package app.session;

import android.app.Activity;

public interface SessionListener {
    void onSessionStart();
    void onHeartbeat(String sessionId, long sessionBegin, long lastBeat, long sinceLastBeat);
    void onSessionEnd(String sessionId, long sessionBegin, long duration);
    void onActivityDuration(String sessionId, long sessionBegin, String activityName, long beginTs, long duration);
    void onActivityResumed(Activity activity);
    void onActivityPauseFinished();
    void onActivityPaused(Activity activity);
}
