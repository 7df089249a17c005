/*
 * Static helpers for the tests. reset runs first in each test's setUp, waitFor polls a condition
 * while running the main looper, and get, set and setStatic reach private fields by reflection.
 */
package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helpers: the shell keeps its state in static singletons, which outlive a Robolectric test.
 */
public final class Shell {

    private Shell() {
    }

    /** Puts the shell's singletons back as a fresh process has them. */
    public static void reset() throws Exception {
        // Nulling each singleton field makes the next getInstance build a new object. The stub
        // billing store, the event bus listeners and the public fields of live singletons are then
        // cleared in place, since those objects are kept.
        setStatic("com.appsflyer.events.TrackingConfigurator", "engine", null);
        setStatic("app.session.SessionTracker", "isInit", false);
        setStatic("net.norvotia.RaceScheduler", "instance", null);
        setStatic("app.billing2.BillingManager", "instance", null);
        setStatic("app.billing2.HeartbeatScheduler", "instance", null);
        setStatic("playbilling.BillingHelper", "manager", null);
        BillingClient.reset();
        ((Map<?, ?>) get(event.EventBus.getInstance(), "listeners")).clear();
        store.ConfigHolder.getInstance().response = null;
        store.AccountHolder.getInstance().account = new store.AccountHolder.Account();
        store.RemoteConfig.getInstance().settings = null;
        store.RemoteConfig.getInstance().interstitialInterval = 0;
        config.AppConfig.getInstance().interstitialProbability = 1;
        com.appsflyer.plugin.AppsFlyerPluginCore core = com.appsflyer.plugin.AppsFlyerPluginCore.getInstance();
        core.activity = null;
        core.gameInitSuccess = false;
        core.bridge = null;
        set(com.appsflyer.socket.SocketClient.getInstance(), "socket", null);
    }

    /** Runs the main looper until the condition holds, for at most timeoutMs of real time. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The deadline is wall-clock time. The condition is checked first, so one that already
        // holds returns at once without running the looper.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Idling runs callbacks posted to the main looper between polls, such as the stub
            // billing client's answers.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void setStatic(String className, String field, Object value) throws Exception {
        // getDeclaredField searches only the named class, not its superclasses.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void set(Object target, String field, Object value) throws Exception {
        // The field must be declared on the target's runtime class itself. One inherited from a
        // superclass is not found and throws NoSuchFieldException, and get below has the same
        // rule.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    public static Object get(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }
}
