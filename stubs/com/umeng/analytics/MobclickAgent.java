package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/* Stand-in for the analytics SDK (outside code that cannot be had here): logs what it gets. */
public class MobclickAgent {

    private static final String TAG = "Analytics";

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEventValue(Context context, String event, Map<String, String> params, int value) {
        Log.i(TAG, "event " + event + " " + params + " " + value);
    }
}
