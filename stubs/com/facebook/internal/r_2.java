package com.facebook.internal;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the app-settings SDK's settings store: the settings stored for each app id.
 * The server's part, which fills it, is a test's call here (store).
 */
public class r_2 {

    private static final Map<String, q_2> settings = new HashMap<>();

    public static synchronized void store(String appId, String restrictiveParams) {
        settings.put(appId, new q_2(restrictiveParams));
    }

    public static synchronized q_2 k(String appId, boolean forceRefresh) {
        return appId == null ? null : settings.get(appId);
    }
}
