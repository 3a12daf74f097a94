/*
 * Shows an API error to the user as a toast. The server's reason is preferred, and a default text
 * is used when the reason is empty.
 */
package com.baijiahulian.pay.sdk.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.utils.ToastUtils;

public class ApiErrorUtils {
    /**
     * Uses the string resource for a server API error as the default text; with a null context
     * nothing is shown.
     */
    public static void showSimpleApiErrorMsg(Context context, HttpResponseError error) {
        if (context != null) {
            showSimpleApiErrorMsg(context, error, context.getString(R.string.pay_sdk_server_api_error));
        }
    }

    /**
     * error must be non-null, because getReason is called before any check. An empty or null
     * reason falls back to defaultStr, and a null context still skips the toast.
     */
    public static void showSimpleApiErrorMsg(Context context, HttpResponseError error, String defaultStr) {
        String err = error.getReason();
        if (TextUtils.isEmpty(err)) {
            err = defaultStr;
        }
        if (context != null) {
            ToastUtils.showMessage(context, err);
        }
    }
}
