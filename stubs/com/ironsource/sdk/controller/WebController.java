package com.ironsource.sdk.controller;

import android.util.Log;

/* Stand-in for the ad SDK's web controller: records the last event it was sent. */
public class WebController {

    public String lastEvent;

    public void kc(String event) {
        Log.i("WebController", event);
        lastEvent = event;
    }
}
