/*
 * Callback through which TXBaseApi hands each request's unwrapped result model and its original
 * request parameters back to the caller.
 */
package com.baijiahulian.tianxiao.api;

import com.baijiahulian.tianxiao.base.network.TXRequestParams;

public interface ITXApiReturnListener {

    /**
     * 回调接口
     *
     * @param apiResultModel ApiModel类
     * @param requestParams  请求的RequestParams
     */
    void onRequestCompleted(TXApiResultModel apiResultModel, TXRequestParams requestParams);
}
