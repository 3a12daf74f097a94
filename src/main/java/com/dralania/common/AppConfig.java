/*
 * Reads the version name from the build config and the system display's width, height and density
 * once, when the class first loads; the sizes are in pixels, and nothing here updates the public
 * fields afterwards, for example on rotation.
 */
package com.dralania.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dralania.org.BuildConfig;

/**
 * App-wide facts: the version name and the screen's size and density.
 */
public class AppConfig {

    public static final String APP_VERSION_NAME = BuildConfig.VERSION_NAME;

    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
    }
}
