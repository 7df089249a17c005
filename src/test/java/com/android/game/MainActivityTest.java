/*
 * Runs MainActivity through create, start, post-create and resume against a GameServer listening
 * on the port of the first game_hosts entry. It then checks that startup wired every part: the
 * plugin core and JS bridge, both ad listeners, billing, the account, the heartbeat and the server
 * clock. Two waits come before those checks: a HEARTBEAT event on the EventBus, and the splash
 * leaving the content container. Last it sends a back press in Controller state, prints the shadow
 * log and the server's frames, and tears the activity down.
 */
package com.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.ironsource.sdk.controller.WebController;
import com.ironsource.sdk.data.c_2;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ads.InterstitialAdManager;
import ads.RewardedAdManager;
import app.bridge2.AppsFlyerJsBridge;
import event.EventBus;
import event.EventListener;
import event.EventType;
import locator.SdkLocator;
import manager.SdkManager;
import server.GameServer;
import testutil.Shell;

/**
 * The start, as the host runs it: the stand-in game server on the port that game_hosts names,
 * then MainActivity through create, start and resume. It prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        Shell.reset();
        server = new GameServer();
        // A throwaway activity supplies resources for reading game_hosts, and the port of its
        // first URL is where the server must listen before MainActivity connects.
        String host = Robolectric.setupActivity(android.app.Activity.class).getResources().getStringArray(R.array.game_hosts)[0];
        server.start(Uri.parse(host).getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // backPressState lives on a singleton, so it goes back to None for the tests that follow.
        SdkManager.getInstance().backPressState = c_2.a_2.None;
    }

    @Test
    public void startSetsTheShellGoing() throws Exception {
        // An AtomicBoolean makes the flag set by the listener visible to the polling inside
        // Shell.waitFor.
        final AtomicBoolean heartbeat = new AtomicBoolean();
        EventBus.getInstance().register(new EventListener() {
            @Override
            public void onEvent(EventType type, Object payload) {
                heartbeat.set(true);
            }
        }, EventType.HEARTBEAT);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // The content view's first child is the container the splash goes into, and right after
        // create the splash is its only child.
        final FrameLayout container = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("the splash is shown", 1, container.getChildCount());
        // postCreate is driven by hand between start and resume, which follows the platform's
        // lifecycle order.
        controller.start().postCreate(null).resume().visible();

        // Ten seconds allow for the socket to connect and the first heartbeat to arrive.
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heartbeat.get();
            }
        }, 10000);
        // The container is empty once the splash's removal has run.
        Shell.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return container.getChildCount() == 0;
            }
        }, 5000);

        AppsFlyerPluginCore core = AppsFlyerPluginCore.getInstance();
        assertTrue(core.gameInitSuccess);
        assertTrue(core.bridge instanceof AppsFlyerJsBridge);
        assertNotNull(Shell.get(RewardedAdManager.getInstance(), "listener"));
        assertNotNull(Shell.get(InterstitialAdManager.getInstance(), "listener"));
        assertTrue(app.billing2.BillingManager.getInstance().isBillingInitSuccess());
        // The account uid must equal the one the server handed out.
        assertEquals(server.getUid(), store.AccountHolder.getInstance().getAccount().uid);
        // The first frame the server received is the heartbeat.
        assertTrue(server.received.get(0).contains("heartbeat"));
        assertTrue(app.billing2.HeartbeatScheduler.getInstance().getServerTime() > 0);

        SdkManager.getInstance().backPressState = c_2.a_2.Controller;
        // In Controller state the press goes to the WebController, so the activity stays open and
        // the controller records "back".
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        WebController web = (WebController) SdkLocator.getInstance(activity).getControllerManager().getController();
        assertEquals("back", web.lastEvent);

        System.out.println("== what the shell logged");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("== what the game's server received");
        for (String frame : server.received) {
            System.out.println(frame);
        }
        System.out.println("== the player: " + store.AccountHolder.getInstance().getAccount().uid
                + ", server clock " + app.billing2.HeartbeatScheduler.getInstance().getServerTime() + " ms");
        controller.pause().stop().destroy();
    }
}
