/*
 * Shows a short or long toast in one call, building it from the given context and text and showing
 * it immediately.
 */
package com.baijiahulian.hermes.kit.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class BJToast {

    public static void makeToastAndShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void makeToastAndShowLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
