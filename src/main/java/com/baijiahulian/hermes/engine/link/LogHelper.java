/*
 * Thin wrappers over Android's Log.i, using a fixed tag unless the caller supplies one.
 */
package com.baijiahulian.hermes.engine.link;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "LinkServer";


    public static void logInfo(String msg) {
         Log.i(TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
         Log.i(tag, msg);
    }
}
