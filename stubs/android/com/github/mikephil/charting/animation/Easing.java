// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.animation;

/**
 * Easing curves named by the app. The stand-in chart does not animate, so they are only passed on.
 */
public class Easing {

    /** Maps animation progress 0..1 to eased progress 0..1. */
    public interface EasingFunction {
        /**
         * Unlike MPAndroidChart, this interface does not extend TimeInterpolator.
         */
        float getInterpolation(float input);
    }

    /** Fast start, slow end (quarter circle). */
    public static final EasingFunction EaseOutCirc = input -> {
        float t = input - 1f;
        return (float) Math.sqrt(1f - t * t);
    };
}
