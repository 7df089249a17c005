/*
 * An entry activity that builds a bare frame layout and shows a splash over it. It then starts
 * tracking, the JS bridge core, ads, billing listeners and the game-server socket, in that order.
 * Finally it marks the game as started and hides the splash. Resume and pause are forwarded to
 * billing, and back presses go to the handler first.
 */
package com.android.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.appsflyer.events.TrackingConfigurator;
import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.socket.SocketClient;

import ads.AdFacade;
import app.billing2.BillingManager;
import app.control.BackPressHandler;
import app.util.SplashOverlay;

/**
 * The start: sets the shell's parts going for the game.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same container hosts the splash and the ad views, so both are set up against it.
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        SplashOverlay.getInstance().show(this, container);
        TrackingConfigurator.init(getApplication());
        // Sets the core's activity and JS bridge; GameCallback sends nothing while the bridge is
        // still null.
        AppsFlyerPluginCore.getInstance().init(this);
        AdFacade.getInstance().initAds(this, container);
        BillingManager.getInstance().registerListeners(this);
        // connect only starts a race among the hosts, so onCreate does not wait for the link.
        SocketClient.getInstance().connect(getResources().getStringArray(R.array.game_hosts));
        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        SplashOverlay.getInstance().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        BillingManager.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // handleBack returns false when it did not consume the press, and then the default back
        // action runs.
        if (!BackPressHandler.getInstance().handleBack(this)) {
            super.onBackPressed();
        }
    }
}
