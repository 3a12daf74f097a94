/*
 * Stand-in for MPAndroidChart's Easing (not served by Maven Central).
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class Easing {
    public enum EasingOption {
        /**
         * Unlike MPAndroidChart's many easing options, only EaseInOutQuad exists here, with a
         * cosine-shaped curve rather than a quadratic one.
         */
        EaseInOutQuad(new AccelerateDecelerateInterpolator());

        private final TimeInterpolator mInterpolator;

        EasingOption(TimeInterpolator interpolator) {
            mInterpolator = interpolator;
        }

        public TimeInterpolator getInterpolator() {
            return mInterpolator;
        }
    }
}
