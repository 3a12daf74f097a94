/*
 * Stand-in for the Xiaomi push SDK's Logger (not served by Maven Central): keeps the logger the
 * app sets; the SDK writes no log file here.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
    }

    public static void disablePushFileLog(Context context) {
    }
}
