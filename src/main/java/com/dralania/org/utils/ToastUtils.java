/*
 * Shows short or long toasts and quietly ignores a null context or an empty message. All overloads
 * end in the three-argument form.
 */
package com.dralania.org.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    public static void showMessage(Context context, String msg) {
        showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int resId) {
        if (context != null) {
            showMessage(context, context.getString(resId));
        }
    }

    public static void showMessage(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used, so a toast still on screen does not hold the calling
        // activity.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }

    /**
     * A message that must be read: it stays the long time.
     */
    public static void showDeadlineMessage(Context context, String msg) {
        showMessage(context, msg, Toast.LENGTH_LONG);
    }
}
