/*
 * Stand-in for the network-acceleration proxy SDK com.mato.sdk.proxy (not served by Maven
 * Central). It intercepts no traffic: both calls are no-ops.
 */
package com.mato.sdk.proxy;

import android.content.Context;

public class Proxy {
    public static void supportWebview(Context context) {
    }

    public static void start(Context context) {
    }
}
