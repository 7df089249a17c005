/*
 * Static, unsynchronized holders; AppsFlyerPluginCore.init fills activity from the game's
 * activity.
 */
package app.billing;

import android.app.Activity;

/**
 * The activity that billing runs in, and the user id that BillingHelper.setUserId hands in.
 */
public class AppState {
    public static Activity activity;
    public static String userId;
}
