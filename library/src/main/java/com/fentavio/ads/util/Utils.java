package com.fentavio.ads.util;

import android.content.res.Resources;

public class Utils {
    /**
     * Converts density-independent pixels to pixels of the device's display.
     */
    public static float convertDpToPixel(float dp) {
        // Uses the system display metrics, not an app context; for example, 50 dp at density 3.0
        // gives 150 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
