/*
 * Stand-in for the Baidu Cloud Push SDK's PushSettings (not served by Maven Central).
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
    public static void enableDebugMode(Context context, boolean debug) {
        a_2.d = debug ? 1 : 0;
    }
}
