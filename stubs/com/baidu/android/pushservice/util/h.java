/*
 * Stand-in for an internal utility class of the Baidu Cloud Push SDK that the push wrapper calls:
 * a(...) writes a debug log line, e(...) gives an installed package's version code (0 if absent).
 */
package com.baidu.android.pushservice.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class h {
    public static void a(String message, Context context) {
        Log.d("BaiduPush", message);
    }

    public static int e(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
