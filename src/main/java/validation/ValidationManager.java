/*
 * Stateless singleton with two checks that return false on bad input rather than throwing.
 */
package validation;

import android.text.TextUtils;

import java.util.Map;

/**
 * Checks an event before it is queued: a name, and a value with no nulls in it.
 */
public class ValidationManager {

    private static final ValidationManager instance = new ValidationManager();

    public static ValidationManager getInstance() {
        return instance;
    }

    public boolean isValidMapEvent(String name, Map<String, Object> value) {
        // TextUtils.isEmpty rejects both null and empty names; an empty map passes, since the loop
        // below never runs.
        if (TextUtils.isEmpty(name) || value == null) {
            return false;
        }
        for (Map.Entry<String, Object> entry : value.entrySet()) {
            // A single null key or value anywhere rejects the whole map.
            if (entry.getKey() == null || entry.getValue() == null) {
                return false;
            }
        }
        return true;
    }

    public boolean isValidStringEvent(String name, String value) {
        // An empty value string is accepted; only a null value is rejected.
        return !TextUtils.isEmpty(name) && value != null;
    }
}
