/*
 * Checks that GameCallback reaches each engine's bridge only after gameInitSuccess is set, and for
 * the two activity-based bridges only while core.activity is the game's own activity. Each bridge
 * class records its last script in a static lastScript field, which setUp clears, so null means
 * nothing was sent.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.appsflyer.BillingItemDetails;
import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.GameCallback;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.Collections;

import layaair.game.browser.ConchJNI;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    private final AppsFlyerPluginCore core = AppsFlyerPluginCore.getInstance();

    @Before
    public void setUp() throws Exception {
        Shell.reset();
        Cocos2dxJavascriptJavaBridge.lastScript = null;
        CocosJavascriptJavaBridge.lastScript = null;
        ConchJNI.lastScript = null;
    }

    private static Object lastScript(Class<?> engine) throws Exception {
        // Reads the static field by reflection, so one helper serves both bridge classes.
        return engine.getField("lastScript").get(null);
    }

    private void sendsOnlyOnceInitialisedInItsOwnActivity(Activity game, Class<?> engine) throws Exception {
        core.init(game);
        GameCallback.getInstance().onReward("level");
        assertNull("before the game is initialised", lastScript(engine));
        core.gameInitSuccess = true;
        // Swapping in another activity must block sending, even with the game initialised.
        core.activity = Robolectric.setupActivity(Activity.class);
        GameCallback.getInstance().onReward("level");
        assertNull("for another activity", lastScript(engine));
        core.activity = game;
        GameCallback.getInstance().onReward("level");
        assertEquals("onRewardlevel", lastScript(engine));
    }

    @Test
    public void cocos2dxBridge() throws Exception {
        sendsOnlyOnceInitialisedInItsOwnActivity(Robolectric.setupActivity(Cocos2dxActivity.class), Cocos2dxJavascriptJavaBridge.class);
    }

    @Test
    public void cocosBridge() throws Exception {
        sendsOnlyOnceInitialisedInItsOwnActivity(Robolectric.setupActivity(CocosActivity.class), CocosJavascriptJavaBridge.class);
    }

    @Test
    public void layaBridgeSendsEventsAndListsOnceInitialised() {
        // For ConchJNI, this test checks only the init flag, not the activity.
        core.init(Robolectric.setupActivity(Activity.class));
        GameCallback.getInstance().onBannerShow("");
        assertNull(ConchJNI.lastScript);
        core.gameInitSuccess = true;
        GameCallback.getInstance().onBannerShow("");
        assertEquals("onBannerShow", ConchJNI.lastScript);
        BillingItemDetails details = new BillingItemDetails();
        details.id = "gems";
        GameCallback.getInstance().onBillingIapItemDetails(Collections.singletonList(details));
        // Lists are sent as the event name followed by a JSON array, with unset fields left out.
        assertEquals("onBillingIapItemDetails[{\"id\":\"gems\"}]", ConchJNI.lastScript);
    }
}
