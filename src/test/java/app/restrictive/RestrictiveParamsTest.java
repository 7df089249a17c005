/*
 * Exercises RestrictiveParams against a rule set stored for app id app1, under which the event buy
 * is renamed and its email parameter is moved out. setUp turns the class off, empties CrashGuard's
 * record of failed classes, and stores the rules before each test. Nothing is changed until
 * enable() is called.
 */
package app.restrictive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.internal.r_2;
import com.facebook.n_2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import di.CrashGuard;
import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class RestrictiveParamsTest {

    private final Map<String, String> params = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        Shell.setStatic("app.restrictive.RestrictiveParams", "enabled", false);
        // CrashGuard keeps a static set of classes that threw, and reflection clears it because
        // the second test here puts RestrictiveParams into that set on purpose.
        Field crashing = CrashGuard.class.getDeclaredField("crashing");
        crashing.setAccessible(true);
        ((Set<?>) crashing.get(null)).clear();
        n_2.setApplicationId("app1");
        // The rules mark buy for renaming and list email under restrictive_param with the value
        // "1".
        r_2.store("app1", "{\"buy\": {\"process_event_name\": 1, \"restrictive_param\": {\"email\": \"1\"}}}");
        params.put("email", "a@b.c");
        params.put("sku", "gem");
    }

    @Test
    public void storedRulesRenameEventsAndMoveMatchedParams() {
        RestrictiveParams.restrictParams(params, "buy");
        assertEquals("buy", RestrictiveParams.filterEventName("buy"));
        assertEquals(2, params.size());

        RestrictiveParams.enable();
        assertEquals("_removed_", RestrictiveParams.filterEventName("buy"));
        assertEquals("open", RestrictiveParams.filterEventName("open"));
        // An event with no rule leaves both entries in place.
        RestrictiveParams.restrictParams(params, "open");
        assertEquals(2, params.size());
        RestrictiveParams.restrictParams(params, "buy");
        assertEquals("gem", params.get("sku"));
        assertNull(params.get("email"));
        // The matched entry moves into _restrictedParams as a JSON object of name to rule value,
        // while sku stays untouched.
        assertEquals("{\"email\":\"1\"}", params.get("_restrictedParams"));
    }

    @Test
    public void aClassThatThrewIsSkippedAfter() {
        RestrictiveParams.enable();
        // A null map makes restrictParams throw inside the guard. Afterwards filterEventName
        // returns null and restrictParams no longer touches the map, so email survives.
        RestrictiveParams.restrictParams(null, "buy");
        assertNull(RestrictiveParams.filterEventName("buy"));
        RestrictiveParams.restrictParams(params, "buy");
        assertEquals("a@b.c", params.get("email"));
    }
}
