// Stand-in for the chart library MPAndroidChart (not served by any registry): unit conversion.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/** Unit helpers for the renderers. */
public final class Utils {
    private Utils() {
    }

    /** Density-independent pixels to pixels on this display. */
    public static float convertDpToPixel(float dp) {
        // MPAndroidChart returns dp unchanged until Utils.init is called.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
