/*
 * Level-filtered static logging front end that forwards to BJLogger. A level is a bitmask of the
 * five LOG_FLAG bits. setLogLevel decodes the mask into one boolean per severity. Each v/d/i/w/e
 * overload checks its boolean before delegating, so a disabled severity costs only a field read.
 */
package com.baijiahulian.common.push.base.log;

/**
 * 封装好的日志工具类
 */

public class BJLog {
    /**
     * Each level ORs its own flag with every more severe flag, so enabling a level also enables
     * everything above it.
     */
    public static final int LOG_LEVEL_VERBOSE = 31; // LOG_FLAG_VERBOSE | LOG_FLAG_DEBUG | LOG_FLAG_INFO | LOG_FLAG_WARN | LOG_FLAG_ERROR
    public static final int LOG_LEVEL_DEBUG = 30;   // LOG_FLAG_DEBUG | LOG_FLAG_INFO | LOG_FLAG_WARN | LOG_FLAG_ERROR
    public static final int LOG_LEVEL_INFO = 28;    // LOG_FLAG_INFO | LOG_FLAG_WARN | LOG_FLAG_ERROR
    public static final int LOG_LEVEL_WARN = 24;    // LOG_FLAG_WARN | LOG_FLAG_ERROR
    public static final int LOG_LEVEL_ERROR = 16;   // LOG_FLAG_ERROR
    public static final int LOG_LEVEL_OFF = 0;

    public static final int LOG_FLAG_VERBOSE = 1;   // 0...00001
    public static final int LOG_FLAG_DEBUG = 2;     // 0...00010
    public static final int LOG_FLAG_INFO = 4;      // 0...00100
    public static final int LOG_FLAG_WARN = 8;      // 0...01000
    public static final int LOG_FLAG_ERROR = 16;    // 0...10000

    /**
     * Defaults to verbose, so all five severities are on until setLogLevel is called.
     */
    private static int mLogLevel = LOG_LEVEL_VERBOSE;
    /**
     * These booleans are decoded once at class load from the default mask. setLogLevel recomputes
     * them whenever the mask changes.
     */
    private static boolean VERBOSE = (mLogLevel & LOG_FLAG_VERBOSE) > 0;
    private static boolean DEBUG = (mLogLevel & LOG_FLAG_DEBUG) > 0;
    private static boolean INFO = (mLogLevel & LOG_FLAG_INFO) > 0;
    private static boolean WARN = (mLogLevel & LOG_FLAG_WARN) > 0;
    private static boolean ERROR = (mLogLevel & LOG_FLAG_ERROR) > 0;

    /**
     * Worked case: LOG_LEVEL_INFO is 28, binary 11100. VERBOSE (28 & 1 = 0) and DEBUG (28 & 2 = 0)
     * turn off, while INFO, WARN and ERROR stay on. Any int is accepted, so a custom mask such as
     * 17 enables only verbose and error.
     */
    public static void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
        VERBOSE = (mLogLevel & LOG_FLAG_VERBOSE) > 0;
        DEBUG = (mLogLevel & LOG_FLAG_DEBUG) > 0;
        INFO = (mLogLevel & LOG_FLAG_INFO) > 0;
        WARN = (mLogLevel & LOG_FLAG_WARN) > 0;
        ERROR = (mLogLevel & LOG_FLAG_ERROR) > 0;

        initBJLogger();
    }


    /**
     * The whole call is skipped when the verbose bit is clear. The d, e, i and w groups follow the
     * same pattern with their own flag.
     */
    public static void v(String tag, String msg) {
        if (VERBOSE) BJLogger.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable throwable) {
        if (VERBOSE) BJLogger.v(tag, msg, throwable);
    }

    public static void v(String msg) {
        if (VERBOSE) BJLogger.v(msg);
    }

    public static void v(String msg, Throwable throwable) {
        if (VERBOSE) BJLogger.v(msg, throwable);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) BJLogger.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (DEBUG) BJLogger.d(tag, msg, throwable);
    }

    public static void d(String msg) {
        if (DEBUG) BJLogger.d(msg);
    }

    public static void d(String msg, Throwable throwable) {
        if (DEBUG) BJLogger.d(msg, throwable);
    }

    public static void e(String tag, String msg) {
        if (ERROR) BJLogger.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (ERROR) BJLogger.e(tag, msg, throwable);
    }

    public static void e(String msg) {
        if (ERROR) BJLogger.e(msg);
    }

    public static void e(String msg, Throwable throwable) {
        if (ERROR) BJLogger.e(msg, throwable);
    }

    public static void i(String tag, String msg) {
        if (INFO) BJLogger.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (INFO) BJLogger.i(tag, msg, throwable);
    }

    public static void i(String msg) {
        if (INFO) BJLogger.i(msg);
    }

    public static void i(String msg, Throwable throwable) {
        if (INFO) BJLogger.i(msg, throwable);
    }

    public static void w(String tag, String msg) {
        if (WARN) BJLogger.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (WARN) BJLogger.w(tag, msg, throwable);
    }

    public static void w(String msg) {
        if (WARN) BJLogger.w(msg);
    }

    public static void w(String msg, Throwable throwable) {
        if (WARN) BJLogger.w(msg, throwable);
    }

    /**
     * This call is not gated by any flag, so it runs even at LOG_LEVEL_OFF.
     */
    public static void printStackTrace(Throwable throwable) {
        BJLogger.printStackTrace(throwable);
    }


    /**
     * Overwrites BJLogger's static tag and flags. Only setLogLevel calls this, so BJLogger's
     * values match this class only after a level has been set.
     */
    private static void initBJLogger() {
        BJLogger.TAG = "BJTLOG";
        BJLogger.VERBOSE = VERBOSE;
        BJLogger.DEBUG = DEBUG;
        BJLogger.INFO = INFO;
        BJLogger.WARN = WARN;
        BJLogger.ERROR = ERROR;
    }
}
