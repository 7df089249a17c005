package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
    public void vibratesOnlyWithAKeptVibrator() throws Exception {
        // the service name is hidden: no vibrator is found
        Shell.setStatic("app.util.VibrationHelper", "vibrator", null);
        VibrationHelper.vibrate(app, 100);
        assertFalse(shadowOf(vibrator).isVibrating());

        Shell.setStatic("app.util.VibrationHelper", "vibrator", vibrator);
        VibrationHelper.vibrate(app, 100);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        VibrationHelper.vibratePattern(app, new int[]{0, 50, 20}, 1);
        assertArrayEquals(new long[]{0, 50, 20}, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());
        // the pattern's key is hidden
        VibrationHelper.vibrateFromJson(app, "{\"\": [0, 30]}", -1);
        assertArrayEquals(new long[]{0, 30}, shadowOf(vibrator).getPattern());
        VibrationHelper.cancelVibration(app);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
