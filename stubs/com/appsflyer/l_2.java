package com.appsflyer;

import android.util.Log;

/* Stand-in for the attribution SDK (outside code that cannot be had here): logs what it gets. */
public class l_2 {

    private static final String TAG = "Attribution";

    public static void cs(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void a(String type, double amount, String currency, String orderId) {
        Log.i(TAG, "revenue " + type + " " + amount + " " + currency + " " + orderId);
    }
}
