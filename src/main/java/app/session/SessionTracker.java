/*
 * Tracks an app usage session from activity lifecycle callbacks and reports it to a
 * SessionListener. start registers a broadcast receiver and lifecycle callbacks, opens a session
 * and posts a repeating heartbeat on the handler from AppContextHolder; the static isInit flag
 * lets it succeed only once per process. Each resume stores a timestamp under the activity's class
 * name, and the matching pause turns it into a duration and sends a heartbeat, which reschedules
 * the next one. The session ends when the started-activity count falls to zero. A later resume, or
 * a gap longer than the heartbeat interval plus ten seconds, starts a fresh session id.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.events.AppContextHolder;

import decoder.StringDecoder;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SessionTracker {
    /**
     * Static, so it is shared by every instance: after one start completes, later calls to start
     * on any instance only log and return.
     */
    private static boolean isInit = false;
    private final String TAG = StringDecoder.decode(new byte[]{}, "");
    private boolean DEBUG = false;
    /**
     * True while a session is open; the heartbeat task and reportActivityDuration do nothing while
     * it is false.
     */
    private boolean isActive = true;
    private boolean isStopped = false;
    private boolean isInBackground = false;
    private long sessionStart = 0L;
    /**
     * Paired snapshots of the monotonic clock and the wall clock that currentTime combines, so
     * resetClockBase refreshes both together.
     */
    private long baseElapsed = SystemClock.elapsedRealtime();
    private long baseWallClock = System.currentTimeMillis();
    private List<Activity> activityStack = null;
    /**
     * Count of activities between onStart and onStop; a stop that brings it to zero ends the
     * session.
     */
    private int startedCount = 0;
    private String sessionId = StringDecoder.decode(new byte[]{}, "");
    private long sessionBegin = 0L;
    private final Random random = new Random();
    /**
     * Time of the last heartbeat, used for the gap each heartbeat reports and for the timeout
     * check on resume.
     */
    private long lastUpdate = 0L;
    /**
     * Heartbeat period in seconds, giving 30 000 ms delays; checkSessionTimeout allows this plus
     * 10 seconds.
     */
    private long heartbeatSeconds = 30L;
    /**
     * Resume time per activity class name; a second resume of the same class before its pause
     * overwrites the earlier time.
     */
    private final Map<String, Long> activityStartTimes = new LinkedHashMap<>();
    private SessionListener listener;
    private AppStateReceiver receiver;
    private Activity activity;
    /**
     * When active it calls sendHeartbeat, which reposts this task and so forms the periodic loop;
     * once isActive is false it returns without reposting, until resetSession or a pause-triggered
     * heartbeat posts it again.
     */
    private final Runnable heartbeatTask =
            new Runnable() {
                @Override
                public void run() {
                    if (!isActive) return;
                    sendHeartbeat();
                }
            };

    /**
     * Order matters: the clock base is reset before beginSession so the first session uses fresh
     * bases, and listener is assigned before beginSession so onSessionStart reaches it.
     */
    public void start(Context context, SessionListener listener) {
        if (isInit) {
            Log.e(TAG, StringDecoder.decode(new byte[]{},
                    ""));
            return;
        }
        resetClockBase();
        receiver = new AppStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(new byte[]{},
                ""));
        filter.addAction(StringDecoder.decode(new byte[]{},
                ""));
        filter.addAction(StringDecoder.decode(new byte[]{},
                ""));
        // Registered on the application context so it outlives any single activity;
        // AppStateReceiver handles the three actions.
        context.getApplicationContext().registerReceiver(receiver, filter);

        // The cast holds because an app's application context is its Application instance.
        Application application = (Application) context.getApplicationContext();
        DEBUG = isDebug(context);
        if (activityStack != null) {
            activityStack.clear();
        }
        activityStack = new LinkedList<>();
        this.listener = listener;
        beginSession();
        registerLifecycleCallbacks(application);
        // isInit is set only after every step above, so an exception earlier leaves start callable
        // again.
        AppContextHolder.getHandler().postDelayed(heartbeatTask, heartbeatSeconds * 1000L);
        isInit = true;
    }

    private void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        logVerbose(
                                StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        logVerbose(
                                StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                        startedCount++;
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Listener exceptions are caught and printed so a failing listener does
                        // not skip the bookkeeping below.
                        try {
                            if (listener != null) {
                                listener.onActivityResumed(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String name = activity.getComponentName().getClassName();
                        logVerbose(StringDecoder.decode(new byte[]{}, "") + name);
                        activityStartTimes.put(name, currentTime());
                        // A resume after the session ended, for example once all activities
                        // stopped, opens a new session with a new id.
                        if (!isActive) {
                            beginSession();
                        }
                        // Right after beginSession lastUpdate equals now, so this only fires for
                        // an open session: 45 s since the last heartbeat against the default 40 s
                        // limit resets it in place, with no onSessionStart.
                        checkSessionTimeout();
                        // Stops for activities that started before the callbacks were registered
                        // can push the count below zero; it is clamped back to zero on resume.
                        if (startedCount < 0) {
                            startedCount = 0;
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        try {
                            if (listener != null) {
                                listener.onActivityPaused(activity);
                            }
                        } catch (Exception e) {
                        }

                        String name = activity.getComponentName().getClassName();
                        logVerbose(StringDecoder.decode(new byte[]{}, "") + name);
                        // The duration report and its heartbeat happen before
                        // onActivityPauseFinished, so the listener receives them first.
                        reportActivityPaused(name);
                        if (listener != null) {
                            listener.onActivityPauseFinished();
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        logVerbose(
                                StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                        startedCount--;
                        // Only the transition to exactly zero ends the session; endSession also
                        // ignores calls while inactive.
                        if (startedCount == 0) {
                            endSession(StringDecoder.decode(new byte[]{}, ""));
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        logVerbose(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                    }
                });
    }

    private boolean isDebug(Context context) {
        // Verbose logging through logVerbose is enabled only for debuggable builds.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void logVerbose(String message) {
        if (!DEBUG) return;
        Log.v(TAG, message);
    }

    private Activity getTopActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            // The last element of the list is treated as the top activity.
            return activityStack.get(activityStack.size() - 1);
        }

        return null;
    }

    private boolean removeActivity(Activity activity) {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.remove(activity);
        }

        return false;
    }

    private void setupApplication(Application application) {

    }

    private void resetClockBase() {
        baseElapsed = SystemClock.elapsedRealtime();
        baseWallClock = System.currentTimeMillis();
    }

    private void onPlaceholder() {
    }

    // Wall-clock time derived from the monotonic clock, so it is immune to system clock changes
    private long currentTime() {
        // Example: base wall 1000 and base elapsed 500, with elapsed now 800, gives 1300.
        return baseWallClock + (SystemClock.elapsedRealtime() - baseElapsed);
    }

    private void beginSession() {
        logVerbose(
                StringDecoder.decode(new byte[]{}, "")
                        + sessionStart);
        if (listener != null) {
            listener.onSessionStart();
        }

        // The listener is notified before resetSession, so during onSessionStart sessionId still
        // holds the previous session's id.
        resetSession();
    }

    private void resetSession() {
        sessionStart = currentTime();
        // Reseeded from both clocks on every reset, so the random suffix differs between sessions.
        random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());
        // This is string concatenation, not addition: sessionStart 5000 with draw 42 gives
        // "500042".
        sessionId = "" + sessionStart + random.nextInt(1000);
        sessionBegin = sessionStart;
        lastUpdate = sessionBegin;
        isActive = true;
        // Setting isActive and rescheduling restarts a heartbeat loop that stopped when the
        // session ended.
        scheduleHeartbeat();
    }

    private void checkSessionTimeout() {
        long diff = currentTime() - lastUpdate;
        if (diff > (heartbeatSeconds + 10) * 1000L) {
            resetSession();
        }
    }

    private void endSession(String sessionId) {
        // Guard so that a session is ended, and reported, only once.
        if (!isActive) return;
        long now = currentTime();
        if (listener != null) {
            // Measured from sessionStart, which a timeout reset in checkSessionTimeout may have
            // moved forward; the field sessionId, not the parameter, is reported.
            long diff = now - sessionStart;
            logVerbose(
                    StringDecoder.decode(new byte[]{}, "")
                            + sessionId
                            + StringDecoder.decode(new byte[]{}, "") + diff);
            listener.onSessionEnd(this.sessionId, sessionBegin, diff);
        }

        isActive = false;
    }

    private void reportActivityPaused(String name) {
        try {
            if (!TextUtils.isEmpty(name)) {
                // remove returns null for a class never recorded as resumed; unboxing then throws,
                // the catch skips the report, and the heartbeat below still runs.
                long beginTs = activityStartTimes.remove(name);
                long now = currentTime();
                long duration = now - beginTs;
                if (listener != null) {
                    // reportActivityDuration drops the duration if the session has already ended.
                    reportActivityDuration(sessionId, sessionBegin, name, beginTs, duration);
                }
            }
        } catch (Exception e) {
        }

        sendHeartbeat();
    }

    private void reportActivityDuration(
            String sessionId, long sessionBegin, String activityName, long beginTs, long duration) {
        if (!isActive) return;
        // listener is not checked here; the only caller checks it first.
        listener.onActivityDuration(sessionId, sessionBegin, activityName, beginTs, duration);
    }

    private void sendHeartbeat() {
        // Unlike logVerbose, this logs in every build.
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            long now = currentTime();
            if (listener != null) {
                long diff = now - lastUpdate;
                // Example: lastUpdate 10 000 and now 40 000 report a 30 000 ms gap; lastUpdate
                // advances only when a listener exists.
                listener.onHeartbeat(sessionId, sessionBegin, lastUpdate, diff);
                lastUpdate = now;
            }
        } catch (Exception e) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            e.printStackTrace();
        }

        // Rescheduled even after a listener exception, so one failure does not stop the loop.
        scheduleHeartbeat();
    }

    private void scheduleHeartbeat() {
        try {
            // Removing pending runs first keeps repeated calls from stacking extra heartbeat
            // posts.
            AppContextHolder.getHandler().removeCallbacks(heartbeatTask);
        } catch (Exception e) {
        }

        try {
            AppContextHolder.getHandler().postDelayed(heartbeatTask, heartbeatSeconds * 1000L);
        } catch (Exception e) {
        }
    }

    private class AppStateReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the most recent broadcast.
         */
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            // This action and the third one below are only logged.
            if (StringDecoder.decode(new byte[]{}, "").equals(lastAction)) {
                Log.v(
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""));
                return;
            }

            if (StringDecoder.decode(new byte[]{}, "").equals(lastAction)) {
                Log.v(
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""));
                // For this action an open session gets a final heartbeat and is marked inactive
                // without onSessionEnd, so the periodic loop stops and the next resume begins a
                // new session.
                if (isActive) {
                    sendHeartbeat();
                }
                isActive = false;
                return;
            }

            if (StringDecoder.decode(new byte[]{}, "").equals(lastAction)) {
                Log.v(
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""));
                return;
            }
        }
    }
}
