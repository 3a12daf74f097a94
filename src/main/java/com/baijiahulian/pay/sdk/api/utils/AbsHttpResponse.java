/*
 * Adapter that lets callers implement only onSuccess and onFailed of IHttpResponse; progress
 * callbacks are accepted and ignored.
 */
package com.baijiahulian.pay.sdk.api.utils;

/**
 * Http请求的回调接口
 */
public abstract class AbsHttpResponse<Result> implements IHttpResponse<Result> {
    @Override
    public void onProgress(int donebytes, int totalbytes) {
        //用于处理下载进度
    }
}
