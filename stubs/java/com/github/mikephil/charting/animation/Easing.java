// Stand-in for the chart library MPAndroidChart (not served by any registry). This stand-in does
// not animate; the easing curve is kept only so that callers can name it.
package com.github.mikephil.charting.animation;

/** Easing curves that an animation call may name. */
public final class Easing {
    /** Maps elapsed time (0..1) to progress (0..1). */
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    /** Quadratic: speeds up over the first half, slows down over the second. */
    public static final EasingFunction EaseInOutQuad = input -> {
        float t = input * 2f;
        if (t < 1f) {
            return 0.5f * t * t;
        }
        t -= 1f;
        return -0.5f * (t * (t - 2f) - 1f);
    };

    private Easing() {
    }
}
