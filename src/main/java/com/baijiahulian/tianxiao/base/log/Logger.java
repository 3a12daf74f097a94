/*
 * Adds an info call beside the inherited TXLog calls; the tag and message go to android.util.Log
 * unchanged.
 */
package com.baijiahulian.tianxiao.base.log;

import android.util.Log;

/**
 * The log helper of this package under the name the registration screens use; {@link TXLog}
 * with the info level.
 */
public class Logger extends TXLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
