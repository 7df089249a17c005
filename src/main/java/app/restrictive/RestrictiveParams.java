/*
 * Filters app event names and parameters against rules parsed from the settings string returned by
 * r_2.k. enable sets a flag and calls initialize, which rebuilds a static rule list and an
 * event-name set from that JSON. filterEventName and restrictParams read this shared state and
 * leave their input unchanged until enable has run. Every method first checks
 * CrashGuard.isCrashing and catches every throwable, so a failure yields null, false or no change
 * instead of propagating.
 */
package app.restrictive;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.facebook.internal.ak_2;
import com.facebook.internal.q_2;
import com.facebook.internal.r_2;
import com.facebook.n_2;

import di.CrashGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class RestrictiveParams {
    private static final String PROCESS_EVENT_NAME_KEY = "process_event_name";
    private static final String RESTRICTIVE_PARAM_KEY = "restrictive_param";
    private static final String TAG = RestrictiveParams.class.getCanonicalName();
    private static final String REMOVED_PLACEHOLDER = "_removed_";
    private static final String RESTRICTED_PARAMS_KEY = "_restrictedParams";
    /**
     * One rule per settings entry that has a restrictive_param object, matched by
     * getMatchedRuleType.
     */
    private static final List<RestrictiveRule> ruleList = new ArrayList<>();
    /**
     * Event names whose settings entry has process_event_name, which filterEventName replaces with
     * the placeholder.
     */
    private static final Set<String> processEventNames = new CopyOnWriteArraySet<>();
    /**
     * Set before initialize runs, so it stays true even when no settings exist and no rules load.
     */
    private static boolean enabled = false;

    /**
     * One event's mapping from parameter key to the restriction type reported when that key is
     * removed.
     */
    static class RestrictiveRule {
        Map<String, String> paramRules;
        String eventName;

        RestrictiveRule(String name, Map<String, String> rules) {
            this.eventName = name;
            this.paramRules = rules;
        }
    }

    public static void enable() {
        if (CrashGuard.isCrashing(RestrictiveParams.class)) {
            return;
        }
        try {
            enabled = true;
            initialize();
        } catch (Throwable th) {
            CrashGuard.handleThrowable(th, RestrictiveParams.class);
        }
    }

    /**
     * Missing settings or an empty string return early and keep the previous rules. Only a string
     * that parses clears and rebuilds both collections.
     */
    private static void initialize() {
        if (CrashGuard.isCrashing(RestrictiveParams.class)) {
            return;
        }
        try {
            q_2 queryAppSettings = r_2.k(n_2.pY(), false);
            if (queryAppSettings == null) {
                return;
            }
            String restrictiveParamsStr = queryAppSettings.vC();
            if (restrictiveParamsStr == null || restrictiveParamsStr.isEmpty()) {
                return;
            }
            JSONObject restrictiveParamsJson = new JSONObject(restrictiveParamsStr);
            // Clearing comes after parsing, so a malformed string throws before the old rules are
            // lost.
            ruleList.clear();
            processEventNames.clear();
            Iterator<String> iter = restrictiveParamsJson.keys();
            while (iter.hasNext()) {
                String eventName = iter.next();
                // A value that is not an object throws here, abandoning the remaining keys and
                // keeping the entries already added.
                JSONObject eventJson = restrictiveParamsJson.getJSONObject(eventName);
                if (eventJson != null) {
                    JSONObject restrictiveParamJson = eventJson.optJSONObject(RESTRICTIVE_PARAM_KEY);
                    RestrictiveRule rule = new RestrictiveRule(eventName, new HashMap<>());
                    if (restrictiveParamJson != null) {
                        rule.paramRules = ak_2.aa(restrictiveParamJson);
                        ruleList.add(rule);
                    }
                    // Only presence counts, so {"process_event_name": false} still adds the event,
                    // even without restrictive_param.
                    if (eventJson.has(PROCESS_EVENT_NAME_KEY)) {
                        processEventNames.add(rule.eventName);
                    }
                }
            }
        } catch (Exception ignored) {
        } catch (Throwable th) {
            CrashGuard.handleThrowable(th, RestrictiveParams.class);
        }
    }

    public static String filterEventName(String eventName) {
        if (CrashGuard.isCrashing(RestrictiveParams.class)) {
            return null;
        }
        try {
            // After enable, a name in processEventNames comes back as "_removed_". Any other name,
            // or any name while disabled, is returned unchanged.
            return (!enabled || !isProcessEventName(eventName)) ? eventName : REMOVED_PLACEHOLDER;
        } catch (Throwable th) {
            CrashGuard.handleThrowable(th, RestrictiveParams.class);
            return null;
        }
    }

    /**
     * parameters must be mutable, because matched keys are removed in place and a summary entry
     * may be added. A null map throws, and the outer catch handles it.
     */
    public static void restrictParams(Map<String, String> parameters, String eventName) {
        if (CrashGuard.isCrashing(RestrictiveParams.class)) {
            return;
        }
        try {
            if (!enabled) {
                return;
            }
            Map<String, String> restrictedParams = new HashMap<>();
            // The key set is copied so that removing from parameters inside the loop does not
            // disturb the iteration.
            List<String> keys = new ArrayList<>(parameters.keySet());
            for (String paramKey : keys) {
                String restrictType = getMatchedRuleType(eventName, paramKey);
                if (restrictType != null) {
                    restrictedParams.put(paramKey, restrictType);
                    parameters.remove(paramKey);
                }
            }
            // Removed parameters are reported as one JSON entry keyed by name with their rule type
            if (restrictedParams.size() > 0) {
                // For example, removing email under rule type "1" leaves parameters with
                // "_restrictedParams" set to {"email":"1"}. On a JSON failure the keys stay
                // removed but are not reported.
                try {
                    JSONObject restrictedParamJson = new JSONObject();
                    for (Map.Entry<String, String> entry : restrictedParams.entrySet()) {
                        restrictedParamJson.put(entry.getKey(), entry.getValue());
                    }
                    parameters.put(RESTRICTED_PARAMS_KEY, restrictedParamJson.toString());
                } catch (JSONException ignored) {
                }
            }
        } catch (Throwable th) {
            CrashGuard.handleThrowable(th, RestrictiveParams.class);
        }
    }

    @Nullable
    private static String getMatchedRuleType(String eventName, String paramKey) {
        if (CrashGuard.isCrashing(RestrictiveParams.class)) {
            return null;
        }
        try {
            try {
                // Works on a snapshot of ruleList taken at call time.
                List<RestrictiveRule> rules = new ArrayList<>(ruleList);
                for (RestrictiveRule rule : rules) {
                    // The first rule matching both event and key wins. A null eventName or
                    // paramKey throws here, and the inner catch logs the failure and returns null.
                    if (rule != null && eventName.equals(rule.eventName)) {
                        for (String key : rule.paramRules.keySet()) {
                            if (paramKey.equals(key)) {
                                return rule.paramRules.get(key);
                            }
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                Log.w(TAG, "getMatchedRuleType failed", e);
                return null;
            }
        } catch (Throwable th) {
            CrashGuard.handleThrowable(th, RestrictiveParams.class);
            return null;
        }
    }

    private static boolean isProcessEventName(String eventName) {
        if (CrashGuard.isCrashing(RestrictiveParams.class)) {
            return false;
        }
        try {
            return processEventNames.contains(eventName);
        } catch (Throwable th) {
            CrashGuard.handleThrowable(th, RestrictiveParams.class);
            return false;
        }
    }
}
