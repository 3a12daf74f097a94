/*
 * Shows the reason of an HTTP error as a toast, falling back to a supplied or resource-based
 * default message when the reason is empty. Nothing is shown when the context is null.
 */
package com.dralania.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.dralania.common.network.HttpResponseError;
import com.dralania.org.R;
import com.dralania.org.utils.ToastUtils;

public class ApiErrorUtils {
	public static void showSimpleApiErrorMsg(Context context,
			HttpResponseError error) {
		if (context != null)
			showSimpleApiErrorMsg(context, error,
					context.getString(R.string.server_api_error));
	}

	public static void showSimpleApiErrorMsg(Context context,
			HttpResponseError error, String defaultStr) {
		// error must be non-null, because it is read here even when context is null.
		String err = error.getReason();
		if (TextUtils.isEmpty(err)) {
			err = defaultStr;
		}

		if (context != null)
			ToastUtils.showMessage(context, err);
	}
}
