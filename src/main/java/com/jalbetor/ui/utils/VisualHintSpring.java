/*
 * Runs a repeating pulse on a view with a Rebound spring. The listener maps the spring value onto
 * the view's X and Y scale. Each time the spring comes to rest while active, the listener switches
 * to the opposite target and config, so press and release alternate until setActive(false). The
 * active flag is shared between setActive and the listener, and init must run first to create the
 * spring.
 */
package com.jalbetor.ui.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.jalbetor.util.Utils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringUtil;

public class VisualHintSpring {

    private Spring hintSpring;
    private SpringConfig pressConfig;
    private SpringConfig releaseConfig;
    private View mView;
    private boolean active = false;

    /**
     * Must be called before setActive or cleanUp has any effect, since the hint methods skip work
     * while hintSpring is null. Pulsing starts at once.
     */
    public void init(BaseSpringSystem mSpringSystem, View mView) {
        // Rebound configs take tension then friction: the press is stiffer and less damped than
        // the slower, softer release.
        pressConfig = new SpringConfig(100, 1);
        releaseConfig = new SpringConfig(65, 3);

        this.mView = mView;

        hintSpring = mSpringSystem.createSpring();
        hintSpring.addListener(new HintSpringListener());
        hintSpring.setSpringConfig(pressConfig);
        setActive(true);
    }

    public void cleanUp() {
        if (hintSpring != null) {
            try {
                // Listeners are removed before destroying, so no further updates rescale the view.
                hintSpring.removeAllListeners();
                hintSpring.destroy();
            } catch (Exception e) {
            }
        }
    }

    public void setActive(boolean state) {
        active = state;

        if (active) {
            pressHint();
        } else {
            releaseHint();
        }
    }

    private class HintSpringListener extends SimpleSpringListener {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onSpringUpdate(Spring spring) {
            // Spring value 0 maps to scale 1 and value 1 maps to scale 0.9. A value of 0.5 gives
            // 0.95.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0, 1, 1, 0.9);
            if (mView != null && Utils.hasHoneycomb()) {
                mView.setScaleX(mappedValue);
                mView.setScaleY(mappedValue);
            }
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            if (active) {
                // Compares by identity to tell which phase just finished, so these two config
                // objects must not be replaced.
                if (spring.getSpringConfig() == pressConfig) {
                    releaseHint();
                } else {
                    pressHint();
                }
            }
        }

    }

    private void pressHint() {
        if (hintSpring != null) {
            hintSpring.setSpringConfig(pressConfig);
            // Clamping stops the spring at 1, so the view never shrinks below 0.9.
            hintSpring.setOvershootClampingEnabled(true);
            hintSpring.setEndValue(1);
        }
    }

    private void releaseHint() {
        if (hintSpring != null) {
            hintSpring.setSpringConfig(releaseConfig);
            // Without clamping the spring can overshoot below 0. A value of -0.1 maps to scale
            // 1.01, so the view briefly grows past full size.
            hintSpring.setOvershootClampingEnabled(false);
            hintSpring.setEndValue(0);
        }
    }
}
