/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (not served by Maven Central). No Xiaomi push
 * service is reachable here, so registering never yields a push id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }
}
