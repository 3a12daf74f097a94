/*
 * Converts dp and sp values to pixels with the display density and font scale, and reports the
 * display size in pixels from the display metrics.
 */
package com.dralania.org.views.recommend;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions and the display size.
 */
public class DipPixUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; e.g. 3dp at
        // density 1.5 is 4.5, and adding 0.5 gives 5 rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static DisplayRect getWindowDiaplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new DisplayRect(dm.widthPixels, dm.heightPixels);
    }

    public static class DisplayRect {
        private final int width;
        private final int height;

        public DisplayRect(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
