/*
 * Partial IHttpResponse whose subclasses must supply success and failure handling, while
 * onProgress defaults to doing nothing.
 */
package com.dralania.common.network;

public abstract class AsyncHttpInterface<Result> implements IHttpResponse<Result>
{

    @Override
    public abstract void onFailed(HttpResponseError error, Object param);

    @Override
    public abstract void onSuccess(Result result, Object param);

    @Override
    public void onProgress(int donebytes, int totalbytes)
    {
    }
}
