/*
 * Converts between dip and pixels using the screen density.
 */
package com.baijiahulian.hermes.kit.utils;

import android.content.Context;

/**
 * dip与像素换算
 */
public class DensityUtil {

    public static int dip2Px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 is 4.5, giving 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度，单位dip
     */
    public static int getWindowWidth(Context context) {
        // Truncates: 1080 px at density 3 gives 360.
        return (int) (context.getResources().getDisplayMetrics().widthPixels
                / context.getResources().getDisplayMetrics().density);
    }
}
