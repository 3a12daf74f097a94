package com.dralania.org.utils;

import android.util.Log;

/**
 * Debug output is off until setDebugLog(true) is called; errors are always logged.
 */
public class DLog {
    
    private static final String LOG_TAG = "GSXT";
    
    private static boolean mDebugLog = false;
    
    /**
     * 全局设置LOG开关
     * @param debuglog
     */
    public static void setDebugLog(boolean debuglog) {
        mDebugLog = debuglog;
    }
    
    /**
     * LOG是否打印
     * @return
     */
    public static boolean isDebugLog() {
        return mDebugLog;
    }

    /**
     * d 日志记录
     * @param message
     */
    public static void d(String message) {
        if(isDebugLog()) {
            Log.d(LOG_TAG, message);
        }
    }
    
    /**
     *  e 异常日志记录
     * @param message
     * @param t
     */
    public static void e(String message, Throwable t) {
        // Not gated by the debug switch, so exceptions are logged in every build.
        Log.e(LOG_TAG, message, t);
    }

    /**
     * printf 日志记录
     * @param message
     */
    public static void printf(String message) {
        if(isDebugLog()) {
            System.out.println(LOG_TAG + ": " + message);
        }
    }

}
