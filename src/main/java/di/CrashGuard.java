/*
 * A process-wide synchronized set of objects that threw. handleThrowable adds and logs an object,
 * and isCrashing lets callers skip it from then on.
 */
package di;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the classes that threw, so that they are skipped from then on.
 */
public class CrashGuard {

    /**
     * Entries are never removed, so a marked object stays skipped until the process ends.
     */
    private static final Set<Object> crashing = Collections.synchronizedSet(new HashSet<Object>());

    public static boolean isCrashing(Object o) {
        return crashing.contains(o);
    }

    public static void handleThrowable(Throwable th, Object o) {
        crashing.add(o);
        Log.e("CrashGuard", "disabled after a throw: " + o, th);
    }
}
