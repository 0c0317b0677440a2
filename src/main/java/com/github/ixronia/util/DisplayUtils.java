/*
 * Converts dp to pixels; the cast truncates, so 1.5dp at density 1.0 gives 1.
 */
package com.github.ixronia.util;

import android.content.res.Resources;
import android.util.TypedValue;

public final class DisplayUtils {

    public static int toPixels(Resources res, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
