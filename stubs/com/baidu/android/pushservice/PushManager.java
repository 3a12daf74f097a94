/*
 * Stand-in for the Baidu Cloud Push SDK's PushManager (not served by Maven Central). No push
 * service is reachable here: the calls only keep the started/stopped state, nothing binds.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {
    private static boolean sStarted;

    public static void startWork(Context context, int loginType, String apiKey) {
        sStarted = true;
    }

    public static void stopWork(Context context) {
        sStarted = false;
    }

    public static boolean isPushEnabled(Context context) {
        return sStarted;
    }

    /** No connection to the push server is ever made. */
    public static boolean isConnected(Context context) {
        return false;
    }

    /**
     * Empty, so no onSetTags callback follows, unlike Baidu Push.
     */
    public static void setTags(Context context, List<String> tags) {
    }

    public static void delTags(Context context, List<String> tags) {
    }

    public static void setDefaultNotificationBuilder(Context context, CustomPushNotificationBuilder builder) {
    }
}
