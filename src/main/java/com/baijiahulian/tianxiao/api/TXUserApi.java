/*
 * Builds a login request: mobile and password go into a parameter table that the base class's
 * HTTPS POST helper sends to the login path.
 */
package com.baijiahulian.tianxiao.api;

import android.content.Context;

import com.baijiahulian.tianxiao.base.util.TXResourceManager;

import java.util.Hashtable;

public class TXUserApi extends TXBaseApi {

    public TXUserApi(Context context) {
        super(context);
    }

    /**
     * May return null when no token is stored yet, because the send is then deferred until one is
     * fetched.
     */
    public TXResourceManager.Cancelable login(Object origin, String mobile, String password, ITXApiReturnListener listener) {
        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        return doPostWithHttps(origin, TXApiConstants.LOGIN, params, listener);
    }
}
