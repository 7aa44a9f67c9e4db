/*
 * Screen measurement helpers: the display width in pixels and conversion from dp to pixels.
 */
package com.pellenia.pellenia.utils;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    private ScreenUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    public static int getScreenWidthInPixels(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize fills the point with the app's usable area, which can leave out system
        // bars.
        display.getSize(size);
        return size.x;
    }

    public static int getPixels(int dps,DisplayMetrics dm) {
        // The float result is truncated: 10 dp at density 2.625 gives 26.25, which is returned as
        // 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, dm);
    }
}
