/*
 * Covers an activity's layout with a view that shows the launcher_mask drawable, then fades it out
 * and detaches it. One shared instance holds the current overlay in overlayView, so show and hide
 * must go through getInstance. hide does anything only after show has attached a view.
 */
package app.util;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.game.R;

public class SplashOverlay {
    @SuppressLint("StaticFieldLeak")
    private static SplashOverlay instance = new SplashOverlay();
    private View overlayView;

    public static SplashOverlay getInstance() {
        return instance;
    }

    /**
     *
     * @param activity used to create the overlay view
     * @param parent will be used as root view to the new overlay view
     *               currently support for either RelativeLayout, FrameLayout or other ViewGroups
     */
    public void show(Activity activity, ViewGroup parent) {
        // Each call replaces overlayView, so hide always targets the most recent overlay.
        overlayView = createOverlayView(activity);

        // Layout params depend on the parent type. A FrameLayout gets full-size centred params,
        // and a RelativeLayout gets full width with content height pinned to the bottom. Any other
        // ViewGroup falls back to the MATCH_PARENT params set in createOverlayView.
        if (parent instanceof FrameLayout) { // FrameLayout
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );
            parent.addView(overlayView, layoutParams);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parent.addView(overlayView, layoutParams);
        } else {
            parent.addView(overlayView);
        }
    }

    private View createOverlayView(final Activity activity) {
        // Create a new layout to hold the overlay image
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        // Add the overlay image programmatically
        layout.setBackgroundResource(R.drawable.launcher_mask);

        return layout;
    }


    public void hide() {
        // Nothing happens if no overlay exists or it is already detached.
        if (overlayView != null && overlayView.getParent() != null) {
            final View fading = overlayView;
            // Fades alpha to 0 over 500 ms, and the view is removed only when the animation ends.
            fading.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (fading.getParent() != null) {
                        ViewGroup parent = (ViewGroup) fading.getParent();
                        parent.removeView(fading);
                    }
                    // The field is cleared only if show has not installed a newer overlay during
                    // the fade, so that newer view stays reachable for the next hide.
                    if (overlayView == fading) {
                        overlayView = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    }


}
