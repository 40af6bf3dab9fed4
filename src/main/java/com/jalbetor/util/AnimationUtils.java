/*
 * Fades a view in or out with an accelerating alpha animation, or changes its visibility at once
 * when the duration is zero.
 */
package com.jalbetor.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {

    /**
     * A duration of zero skips the animation; any other value is the fade length in milliseconds.
     */
    public static void fadeInView(final View v, int duration) {
        if (duration == 0) {
            v.setVisibility(View.VISIBLE);
        } else {
            Animation fadeInAnimation = new AlphaAnimation(0f, 1.0f);
            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
            fadeInAnimation.setDuration(duration);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Making the view visible before starting lets the fade draw even if the view was
            // hidden.
            v.setVisibility(View.VISIBLE);
            v.startAnimation(fadeInAnimation);
        }
    }

    public static void fadeOutView(final View v, int duration) {
        if (duration == 0) {
            v.setVisibility(View.GONE);
        } else {
            Animation fadeOutAnimation = new AlphaAnimation(1f, 0.0f);
            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
            fadeOutAnimation.setDuration(duration);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The alpha change is not kept once the animation ends, so the view would
                    // return to full opacity; setting GONE here is what leaves it hidden.
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // A view that was already GONE is shown first so the fade-out is actually seen.
            v.setVisibility(View.VISIBLE);
            v.startAnimation(fadeOutAnimation);
        }
    }
}
