/*
 * Checks that the SplashOverlay singleton inserts a mask view as the first child of FrameLayout,
 * RelativeLayout and LinearLayout parents, with layout params suited to each parent type. It also
 * checks that hide removes the view only after a delay. One singleton serves all three parents in
 * turn, and each show follows the previous overlay's removal.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.game.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashOverlayTest {

    @Test
    public void showAddsTheMaskToEachParentAndHideRemovesItAfterTheFade() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewGroup[] parents = {new FrameLayout(activity), new RelativeLayout(activity), new LinearLayout(activity)};
        for (ViewGroup parent : parents) {
            SplashOverlay.getInstance().show(activity, parent);
            View overlay = parent.getChildAt(0);
            // The background must be built from the launcher_mask drawable resource.
            assertEquals(R.drawable.launcher_mask, shadowOf(overlay.getBackground()).getCreatedFromResId());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
            // Each parent type gets its own params: centred gravity in a frame, bottom alignment
            // in a relative layout, and full height in a linear layout.
            if (parent instanceof FrameLayout) {
                assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).gravity);
            } else if (parent instanceof RelativeLayout) {
                assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) overlay.getLayoutParams())
                        .getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
            } else {
                assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
            }

            SplashOverlay.getInstance().hide();
            // Right after hide the view is still attached, because the removal waits for the fade.
            assertSame(parent, overlay.getParent());
            // 600 ms of looper time lets the fade and the removal run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertNull(overlay.getParent());
        }
    }
}
