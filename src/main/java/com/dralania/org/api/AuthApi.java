/*
 * Two authentication status checks, each posting only the caller's token with no parameters and
 * differing just in endpoint and response model.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.Auth3810Model;
import com.dralania.org.api.model.AuthModel;

public class AuthApi {

    //判断用户是否已认证
    public static void checkAuth(Context context, final String token, final IHttpResponse<AuthModel> listener) {

        ApiUtils.doPost(context, Constants.CHECK_AUTH, token, null, AuthModel.class, listener);
    }

    //判断用户是否已经进行过3810认证
    public static void has3810Auth(Context context, final String token, final IHttpResponse<Auth3810Model> listener) {
        ApiUtils.doPost(context, Constants.CHECK_3810_AUTH, token, null, Auth3810Model.class, listener);
    }
}
