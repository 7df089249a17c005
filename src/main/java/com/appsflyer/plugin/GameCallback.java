/*
 * A singleton that turns ad and billing outcomes into named events for the game script. Each
 * public method forwards its own name as the event name. The result is either the ad placement or
 * a Gson JSON array of billing models. Events sent before AppsFlyerPluginCore.init, or refused by
 * the bridge, are dropped silently, because the public methods ignore the result of send.
 */
package com.appsflyer.plugin;

import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.GameSdk;

import java.util.List;

/**
 * The game callback: each method sends one event, named after it, to the game through the core's bridge.
 */
public class GameCallback {

    private static final GameCallback instance = new GameCallback();

    public static GameCallback getInstance() {
        return instance;
    }

    /**
     * The bridge is read fresh on each call rather than cached, so a bridge set up after this
     * singleton exists is still used.
     */
    private boolean send(String eventName, String result) {
        BaseJsBridge bridge = AppsFlyerPluginCore.getInstance().bridge;
        return bridge != null && bridge.sendToGame(eventName, result);
    }

    public void onRewardedVideoAdPlayStart(String placement) {
        // The placement goes through as the raw result string, not as JSON.
        send("onRewardedVideoAdPlayStart", placement);
    }

    public void onRewardedVideoAdPlayClicked(String placement) {
        send("onRewardedVideoAdPlayClicked", placement);
    }

    public void onReward(String placement) {
        send("onReward", placement);
    }

    public void onRewardedVideoAdClosed(String placement) {
        send("onRewardedVideoAdClosed", placement);
    }

    public void onInterstitialAdShow(String placement) {
        send("onInterstitialAdShow", placement);
    }

    public void onInterstitialAdClicked(String placement) {
        send("onInterstitialAdClicked", placement);
    }

    public void onInterstitialAdClose(String placement) {
        send("onInterstitialAdClose", placement);
    }

    public void onBannerShow(String placement) {
        send("onBannerShow", placement);
    }

    public void onBannerClose(String placement) {
        send("onBannerClose", placement);
    }

    public void onBannerClicked(String placement) {
        send("onBannerClicked", placement);
    }

    public void onBillingIapItemDetails(List<BillingItemDetails> details) {
        // Fields are named by GameSdk's Gson, so one item becomes an array such as
        // [{"id":"gem","price":"1.99"}]. Gson leaves out null fields by default.
        send("onBillingIapItemDetails", GameSdk.getGson().toJson(details));
    }

    public void onBillingSubscribeItemDetails(List<BillingItemDetails> details) {
        send("onBillingSubscribeItemDetails", GameSdk.getGson().toJson(details));
    }

    public void onBillingIapUnconsumedItemUpdated(List<BillingIapUnconsumedItem> items) {
        send("onBillingIapUnconsumedItemUpdated", GameSdk.getGson().toJson(items));
    }

    public void onBillingSubscribeUpdated(List<BillingSubscriptionItem> items) {
        send("onBillingSubscribeUpdated", GameSdk.getGson().toJson(items));
    }
}
