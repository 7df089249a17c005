/*
 * A singleton that holds the game's activity, a started flag, and the JS bridge chosen for the
 * engine that the activity belongs to.
 */
package com.appsflyer.plugin;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

import com.cocos.lib.CocosActivity;

import app.billing.AppState;
import app.bridge.Cocos2dxEvalBridge;
import app.bridge.CocosEvalBridge;
import app.bridge2.AppsFlyerJsBridge;

/**
 * The game's activity, whether the game has started, and the bridge to its JavaScript.
 */
public class AppsFlyerPluginCore {

    private static final AppsFlyerPluginCore instance = new AppsFlyerPluginCore();
    public Activity activity;
    public boolean gameInitSuccess;
    public BaseJsBridge bridge;

    public static AppsFlyerPluginCore getInstance() {
        return instance;
    }

    /**
     * Also hands the activity to AppState for billing. The bridge is picked by the activity's
     * class: Cocos2d-x, Cocos, or else the generic bridge.
     */
    public void init(Activity activity) {
        this.activity = activity;
        AppState.activity = activity;
        // Cocos2dxActivity is checked first, so an activity that matches both types gets the
        // Cocos2d-x bridge.
        if (activity instanceof Cocos2dxActivity) {
            bridge = new Cocos2dxEvalBridge();
        } else if (activity instanceof CocosActivity) {
            bridge = new CocosEvalBridge();
        } else {
            bridge = new AppsFlyerJsBridge();
        }
    }
}
