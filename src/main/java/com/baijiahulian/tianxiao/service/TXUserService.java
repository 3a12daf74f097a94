/*
 * Wraps TXUserApi login. When the API reports completion, the result is parsed into
 * TXUserAuthModel and delivered to the caller's listener on the main thread.
 */
package com.baijiahulian.tianxiao.service;

import android.content.Context;

import com.baijiahulian.tianxiao.api.ITXApiReturnListener;
import com.baijiahulian.tianxiao.api.TXApiResultModel;
import com.baijiahulian.tianxiao.api.TXUserApi;
import com.baijiahulian.tianxiao.base.network.TXRequestParams;
import com.baijiahulian.tianxiao.base.util.TXResourceManager;
import com.baijiahulian.tianxiao.model.TXUserAuthModel;

public class TXUserService extends TXBaseDataService {

    private TXUserApi userApi;

    /**
     * Each service builds and owns its own TXUserApi from the given context.
     */
    public TXUserService(Context context) {
        userApi = new TXUserApi(context);
    }


    /**
     * Returns the API's cancel handle, and passes cancelName to the API unchanged. The request
     * parameters given back on completion are ignored.
     */
    public TXResourceManager.Cancelable login(Object cancelName, String phone, String password, final ITXServiceResultReturn<TXUserAuthModel> listener) {
        return userApi.login(cancelName, phone, password, new ITXApiReturnListener() {
            @Override
            public void onRequestCompleted(TXApiResultModel apiResult, TXRequestParams reqParameter) {
                processApiResult(apiResult, TXUserAuthModel.class, listener);
            }
        });
    }
}
