/*
 * Downloads a URL to a local file on an AsyncTask background thread using the OkHttpClient passed
 * to execute, then reports the outcome to an INetRequestListener. doInBackground builds a GET from
 * the RequestParams headers and URL, streams a 200 response into mDownloadFile while posting
 * progress through a static Handler, and records failures in mError. onPostExecute then calls
 * onSuccess with no model or headers, or onFailure with mError. setCancel aborts both the OkHttp
 * call and the task.
 */
package com.baijiahulian.common.network;

import android.os.AsyncTask;
import android.os.Handler;

import com.baijiahulian.common.network.model.IBaseModel;
import com.baijiahulian.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class HttpAsyncTask extends AsyncTask<OkHttpClient, Void, Boolean> {

    private RequestParams requestParams;
    private Call call;
    /**
     * Created when the class is initialized, so it posts to the Looper of the thread that first
     * loads this class.
     */
    private static final Handler mHandler = new Handler();
    private INetRequestListener<? extends IBaseModel> mListener;
    private File mDownloadFile;
    /**
     * Filled by doInBackground when it fails; onPostExecute passes it to onFailure.
     */
    private NetResponseError mError;

    public HttpAsyncTask(RequestParams requestParams, INetRequestListener<? extends IBaseModel> listener, File downloadFile) {
        this.requestParams = requestParams;
        this.mDownloadFile = downloadFile;
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(OkHttpClient... params) {
        boolean ret = true;
        // These throw on the background thread instead of reaching the listener.
        if (requestParams == null) {
            throw new NullPointerException("RequestParams 不能为 NULL");
        }
        if (requestParams.getUrl() == null) {
            throw new NullPointerException("请求 url 不能为 NULL");
        }
        Request.Builder builder = new Request.Builder();
        // With no Accept-Encoding set, OkHttp requests gzip itself and decompresses transparently,
        // so the file receives decoded bytes.
        requestParams.removeRequestHeader("Accept-Encoding");
        if (requestParams.getRequestHeaders() != null) {
            Set<Map.Entry<String, String>> headers = requestParams.getRequestHeaders().entrySet();
            for (Map.Entry<String, String> cursor : headers) {
                builder.addHeader(cursor.getKey(), cursor.getValue());
            }
        }
        builder.url(requestParams.getUrlWithParams());

        Request request = builder.build();
        // Only the first client passed to execute is used.
        call = params[0].newCall(request);
        try {
            Response response = call.execute();
            // Only status 200 counts; any other code, including other 2xx, fails with that code.
            if (response.code() == 200) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    byte[] buff = new byte[1024 * 4];
                    int read = 0;
                    long readCnt = 0;
                    // -1 when the server sends no length.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(mDownloadFile);
                    // This overload posts to mHandler directly; it is not AsyncTask's
                    // publishProgress, so onProgressUpdate is not involved.
                    publishProgress(mListener, 0, total);
                    while ((read = is.read(buff)) != -1) {
                        fos.write(buff, 0, read);
                        readCnt += read;
                        publishProgress(mListener, readCnt, total);
                        // Checked after each 4 KB chunk; cancelling stops the copy and leaves a
                        // partial file.
                        if (isCancelled()) {
                            mError = new NetResponseError(0, "数据读写失败");
                            break;
                        }
                    }
                    // Unknown length counts as success; otherwise the byte count must match, e.g.
                    // 10000 expected but 4096 read gives false.
                    if (total == -1) {
                        ret = true;
                    } else {
                        ret = readCnt == total;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ret = false;
                    // Any exception while streaming, including failing to open the file, fails
                    // with code 404 rather than an HTTP status.
                    mError = new NetResponseError(404, "数据读写失败");
                } finally {
                    IOUtils.closeSilently(fos);
                    IOUtils.closeSilently(is);
                }
            } else {
                ret = false;
                mError = new NetResponseError(response.code(), "网络异常");
            }

        } catch (IOException e1) {
            // 网络请求失败内部出错回调
            e1.printStackTrace();
            ret = false;
            // No response was received; a call cancelled by setCancel during execute also lands
            // here.
            mError = new NetResponseError(404, "发起请求失败");
        }
        return ret;
    }

    private void publishProgress(final INetRequestListener<? extends IBaseModel> listener, final long downlaoded, final long target) {
        if (listener != null && listener instanceof INetRequestProgressListener) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    INetRequestProgressListener<? extends IBaseModel> progressLisener = (INetRequestProgressListener<? extends IBaseModel>) listener;
                    progressLisener.onProgress(downlaoded, target);
                }
            });
        }
    }

    @Override
    protected void onPostExecute(Boolean succ) {
        if (mListener != null) {
            if (succ) {
                mListener.onSuccess(null, null, requestParams);
            } else {
                mListener.onFailure(mError, requestParams);
            }
        }
    }

    /**
     * call is set only once doInBackground has built the request, so cancelling earlier relies on
     * cancel(true) alone.
     */
    protected void setCancel() {
        if (call != null) {
            call.cancel();
        }
        this.cancel(true);
    }
}
