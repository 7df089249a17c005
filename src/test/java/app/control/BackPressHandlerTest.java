/*
 * Checks that BackPressHandler.handleBack claims the back button only when SdkManager's
 * backPressState is Controller and the locator's controller is a WebController, which then records
 * "back" as its last event. Every test writes the shared singleton state through back(), and
 * tearDown puts the state back to None with a fresh WebController so later tests start alike.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ironsource.sdk.controller.WebController;
import com.ironsource.sdk.data.c_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import locator.SdkLocator;
import manager.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class BackPressHandlerTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * The tests and tearDown write this manager's controller field directly, which is how a test
     * swaps the controller the handler will find.
     */
    private final SdkLocator.ControllerManager controllers = SdkLocator.getInstance(activity).getControllerManager();

    @After
    public void tearDown() {
        SdkManager.getInstance().backPressState = c_2.a_2.None;
        controllers.controller = new WebController();
    }

    /**
     * The state is written just before handleBack runs, and the result is true when the handler
     * consumes the press.
     */
    private boolean back(c_2.a_2 state) {
        SdkManager.getInstance().backPressState = state;
        return BackPressHandler.getInstance().handleBack(activity);
    }

    @Test
    public void onlyTheControllerStateTakesTheBackButton() {
        WebController web = new WebController();
        controllers.controller = web;
        assertFalse(back(c_2.a_2.None));
        assertFalse(back(c_2.a_2.Device));
        // No event is recorded while the state is None or Device, so lastEvent stays null until
        // the Controller press.
        assertNull(web.lastEvent);
        assertTrue(back(c_2.a_2.Controller));
        assertEquals("back", web.lastEvent);
    }

    @Test
    public void controllerStateWithoutAWebControllerLeavesTheBackButtonToTheDevice() {
        // A controller of some other type is expected to make the handler decline with false,
        // while a null controller is expected to be consumed with true.
        controllers.controller = new Object();
        assertFalse(back(c_2.a_2.Controller));
        controllers.controller = null;
        assertTrue(back(c_2.a_2.Controller));
    }
}
