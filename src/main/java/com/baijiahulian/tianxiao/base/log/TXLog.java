/*
 * Static debug and error calls that hand the tag and message to android.util.Log unchanged.
 */
package com.baijiahulian.tianxiao.base.log;

import android.util.Log;

public class TXLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
