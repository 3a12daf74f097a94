/*
 * Base listener for HTTP calls whose result type extends BaseResultModel. Subclasses must handle
 * success and failure, and progress reports are ignored unless overridden.
 */
package com.dralania.common.api;

import android.support.annotation.NonNull;

import com.dralania.common.api.model.BaseResultModel;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;

public abstract class AbsHttpResponse<Result extends BaseResultModel> implements IHttpResponse<Result> {

    public abstract void onSuccess(@NonNull Result result, Object param);

    public abstract void onFailed(@NonNull HttpResponseError error, Object param);

    /**
     * Empty by default, so subclasses that do not track transfer progress need not implement it.
     */
    public void onProgress(int donebytes, int totalbytes) {

    }

}
