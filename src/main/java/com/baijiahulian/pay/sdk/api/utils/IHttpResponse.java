/*
 * Callback contract for every API call: onSuccess gets the parsed model with code equal to
 * CODE_SUCCESS, and onFailed gets either a server code or an HTTP or local error. Both echo the
 * caller's int param, except for held requests when login fails.
 */
package com.baijiahulian.pay.sdk.api.utils;

import android.support.annotation.NonNull;

/**
 * Http请求的回调接口
 */
public interface IHttpResponse<Result> {
    void onSuccess(@NonNull Result data, int param);

    void onFailed(@NonNull HttpResponseError error, int param);

    void onProgress(int donebytes, int totalbytes);
}
