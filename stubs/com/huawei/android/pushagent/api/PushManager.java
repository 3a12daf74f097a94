/*
 * Stand-in for the Huawei push agent's PushManager (not served by Maven Central). No Huawei push
 * service is reachable here, so no token ever comes back.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void deregisterToken(Context context, String token) {
    }
}
