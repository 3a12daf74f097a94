/*
 * Fetches the home-page warning content with a parameterless post carrying the caller's token, and
 * delivers a HomePageWaringModel to the listener.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.HomePageWaringModel;

public class HomePageWarningApi {
    public static void getWarningContent(final Context context, String token, final IHttpResponse<HomePageWaringModel> listener) {
        ApiUtils.doPost(context, Constants.HOME_PAGE_WARNING, token, null, HomePageWaringModel.class, listener);
    }
}
