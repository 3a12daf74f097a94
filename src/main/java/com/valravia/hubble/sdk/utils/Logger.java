/*
 * Gates log output by one static level under a single tag: debug lets both d and e through, error
 * lets only e through, and any other level silences both.
 */
package com.valravia.hubble.sdk.utils;

import android.util.Log;

import com.valravia.hubble.sdk.model.LogLevel;

/**
 * Hubble的log，按 setDebug 设置的等级打印
 */
public class Logger {

    private static final String TAG = "HubbleStatisticsSDK";
    private static LogLevel logLevel = LogLevel.error;

    public static void setDebug(LogLevel level) {
        logLevel = level;
    }

    public static void d(String msg) {
        if (logLevel == LogLevel.debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (logLevel == LogLevel.debug || logLevel == LogLevel.error) {
            Log.e(TAG, msg);
        }
    }
}
