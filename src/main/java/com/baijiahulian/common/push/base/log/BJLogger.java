package com.baijiahulian.common.push.base.log;

import android.util.Log;

/**
 * 日志输出，BJLog按级别开关后交给这里写入logcat
 */
public class BJLogger {
    public static String TAG = "BJTLOG";

    public static boolean VERBOSE = true;
    public static boolean DEBUG = true;
    public static boolean INFO = true;
    public static boolean WARN = true;
    public static boolean ERROR = true;

    public static void v(String tag, String msg) {
        if (VERBOSE) Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable throwable) {
        if (VERBOSE) Log.v(tag, msg, throwable);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String msg, Throwable throwable) {
        v(TAG, msg, throwable);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (DEBUG) Log.d(tag, msg, throwable);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String msg, Throwable throwable) {
        d(TAG, msg, throwable);
    }

    public static void i(String tag, String msg) {
        if (INFO) Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (INFO) Log.i(tag, msg, throwable);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String msg, Throwable throwable) {
        i(TAG, msg, throwable);
    }

    public static void w(String tag, String msg) {
        if (WARN) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (WARN) Log.w(tag, msg, throwable);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String msg, Throwable throwable) {
        w(TAG, msg, throwable);
    }

    public static void e(String tag, String msg) {
        if (ERROR) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (ERROR) Log.e(tag, msg, throwable);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        e(TAG, msg, throwable);
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
