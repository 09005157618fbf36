/*
 * Converts dp to pixels by scaling with densityDpi / 160. Before init the density is the 160
 * baseline, so one dp is one pixel.
 */
package com.ms.unlock.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class LayoutUtil {

    private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

    public static void init(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float convertDpToPixel(float dp) {
        return dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
