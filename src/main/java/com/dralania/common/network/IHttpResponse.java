/*
 * Callbacks for one request: a result or an error, both marked @NonNull, plus byte progress.
 */
package com.dralania.common.network;

import android.support.annotation.NonNull;

public interface IHttpResponse<Result> {

    void onSuccess(@NonNull Result result, Object args);

    void onFailed(@NonNull HttpResponseError error, Object args);

    void onProgress(int doneBytes, int totalBytes);
}
