/*
 * Checks that VibrationHelper's three entry points do nothing, and throw nothing, when the
 * vibrator lookup finds no service. The shadow of the system vibrator confirms after each call
 * that it never started.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class VibrationHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

    @Test
    public void findsNoVibratorUnderTheHiddenServiceName() throws Exception {
        // the service name is hidden: no vibrator is found
        Shell.setStatic("app.util.VibrationHelper", "vibrator", null);
        // The shadow is checked after every call, because any one of the three paths could start
        // the device.
        VibrationHelper.vibrate(app, 100);
        assertFalse(shadowOf(vibrator).isVibrating());
        VibrationHelper.vibratePattern(app, new int[]{0, 50, 20}, 1);
        assertFalse(shadowOf(vibrator).isVibrating());
        // a pattern (under the hidden key, read as "") with an entry that is no whole number is turned away, not thrown
        VibrationHelper.vibrateFromJson(app, "{\"\": [0, 50.5, \"long\"]}", -1);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
