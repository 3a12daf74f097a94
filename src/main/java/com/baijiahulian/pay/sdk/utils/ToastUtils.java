/*
 * Shows msg briefly as a toast on the given context.
 */
package com.baijiahulian.pay.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
