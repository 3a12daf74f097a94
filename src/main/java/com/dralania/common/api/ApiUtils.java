/*
 * Sends GET, POST, upload and download requests through one path. Each call first runs the URL
 * through every registered UrlFilter; if any filter empties it, the listener gets code 850, and
 * otherwise the request goes to HttpWorker. When the expected type extends BaseResultModel, the
 * listener is wrapped in ApiHttpResponse. That wrapper turns a nonzero model code or a null result
 * into onFailed, and lets registered ErrCodeFilters claim error codes. Both filter queues are
 * static and shared, so a registration affects every later request in the process, and a request
 * with a null listener is dropped without any call.
 */
package com.dralania.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.model.BaseResultModel;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.FileWrapper;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpResponseResult;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ApiUtils {

    private final static String TAG = "ApiUtils";

    /**
     * Filters run in registration order, and the concurrent queue lets one thread register while
     * another iterates without a ConcurrentModificationException.
     */
    private static ConcurrentLinkedQueue<UrlFilter> mUrlFilters = new ConcurrentLinkedQueue<UrlFilter>();

    /**
     * Consulted for every nonzero result code, and also for the parsed body of a 501 failure.
     */
    private static ConcurrentLinkedQueue<ErrCodeFilter> mErrCodeFilters = new ConcurrentLinkedQueue<ErrCodeFilter>();

    /**
     * Returns the URL to use, possibly rewritten, and may also change params in place, which later
     * filters and HttpWorker then see.
     */
    public interface UrlFilter {
        public String filter(String url, String token, IHttpParams params);
    }

    /**
     * Returning true claims the code, which suppresses the listener's onFailed for that response.
     */
    public interface ErrCodeFilter {
        public boolean filter(int code, String msg);
    }

    /**
     * Null filters are ignored, while the same filter added twice runs twice per request.
     */
    public static void registerUrlFilter(UrlFilter filter) {
        if (filter != null) {
            mUrlFilters.add(filter);
        }
    }

    public static void registerErrCodeFilter(ErrCodeFilter filter) {
        if (filter != null) {
            mErrCodeFilters.add(filter);
        }
    }

    // Any filter returning an empty url cancels the request (null is returned).
    public static String filterUrl(String url, String token, IHttpParams params) {
        // Each filter receives the previous filter's output. With no filters registered, the url
        // comes back unchanged, so an empty url is still treated as filtered by the callers.
        for (UrlFilter filter : mUrlFilters) {
            String filtered = filter.filter(url, token, params);
            if (TextUtils.isEmpty(filtered)) {
                url = null;
                break;
            }
            url = filtered;
        }
        return url;

    }

    public static <Result extends HttpResponseResult> void doGet(Context context, String url, String token, IHttpParams params, Class<Result> classOfT, IHttpResponse<Result> httpInterface) {
        doGet(context, url, token, params, null, classOfT, httpInterface, null);

    }

    /**
     * Global filters run first and the per-call filter runs last on their result. The per-call
     * filter's return value is used as is, without the emptiness check applied to the global
     * result.
     */
    public static <Result extends HttpResponseResult> void doGet(Context context, String url, String token, IHttpParams params, Object param, Class<Result> classOfT, IHttpResponse<Result> httpInterface, UrlFilter filter) {
        if (httpInterface != null) {
            // A fresh params object is created because the filters and HttpWorker both receive it
            // and may write to it.
            if (params == null) {
                params = HttpWorker.createHttpParams();
            }
            String newUrl = filterUrl(url, token, params);
            if (TextUtils.isEmpty(newUrl)) {
                Log.w(TAG, "url:" + url + " is filter, will do nothing");
                // 850 marks a request vetoed by a filter, and param is handed back so the caller
                // can match the failure to its request.
                httpInterface.onFailed(new HttpResponseError(850), param);
            } else {
                if (null != filter) {
                    newUrl = filter.filter(newUrl, token, params);
                }
                // Only result types extending BaseResultModel get their code checked; other
                // HttpResponseResult types go straight to the caller's listener.
                if (BaseResultModel.class.isAssignableFrom(classOfT)) {
                    HttpWorker.get(context, newUrl, params, classOfT, new ApiHttpResponse<Result>(httpInterface), param);
                } else {
                    HttpWorker.get(context, newUrl, params, classOfT, httpInterface, param);
                }
            }
        }

    }

    /**
     * Follows the same flow as doGet, and also forwards an optional content type and extra headers
     * to HttpWorker.post.
     */
    public static <Result extends HttpResponseResult> void doPost(Context context, String url, String token, String contentType, Map<String, String> headerParams, IHttpParams params, Object param, Class<Result> classOfT, IHttpResponse<Result> httpInterface, UrlFilter filter) {
        if (httpInterface != null) {
            if (params == null) {
                params = HttpWorker.createHttpParams();
            }
            String newUrl = filterUrl(url, token, params);
            if (TextUtils.isEmpty(newUrl)) {
                Log.w(TAG, "url:" + url + " is filter, will do nothing");
                httpInterface.onFailed(new HttpResponseError(850), param);
            } else {
                if (null != filter) {
                    newUrl = filter.filter(newUrl, token, params);
                }
                if (BaseResultModel.class.isAssignableFrom(classOfT)) {
                    HttpWorker.post(context, newUrl, params, contentType, headerParams, classOfT, new ApiHttpResponse<Result>(httpInterface), param);
                } else {
                    HttpWorker.post(context, newUrl, params, contentType, headerParams, classOfT, httpInterface, param);
                }
            }
        }

    }

    /**
     * The shorter doPost overloads all delegate to the full one, passing null for whatever they
     * omit: content type, headers, param or per-call filter.
     */
    public static <Result extends HttpResponseResult> void doPost(Context context, String url, String token, Map<String, String> headerParams, IHttpParams params, Object param, Class<Result> classOfT, IHttpResponse<Result> httpInterface) {
        doPost(context, url, token, null, headerParams, params, param, classOfT, httpInterface, null);
    }

    public static <Result extends HttpResponseResult> void doPost(Context context, String url, String token, IHttpParams params, Class<Result> classOfT, IHttpResponse<Result> httpInterface) {
        doPost(context, url, token, null, null, params, null, classOfT, httpInterface, null);

    }

    public static <Result extends HttpResponseResult> void doPost(Context context, String url, String token, IHttpParams params, Class<Result> classOfT, IHttpResponse<Result> httpInterface, UrlFilter filter) {
        doPost(context, url, token, null, null, params, null, classOfT, httpInterface, filter);

    }

    public static <Result extends HttpResponseResult> void doPost(Context context, String url, String token, IHttpParams params, Object param, Class<Result> classOfT, IHttpResponse<Result> httpInterface) {
        doPost(context, url, token, null, null, params, param, classOfT, httpInterface, null);
    }

    public static <Result extends HttpResponseResult> void upload(Context context, String url, String token, File file, String contentType, String customFileName, IHttpParams params, Class<Result> classOfT, IHttpResponse<Result> httpInterface) {
        // Argument order differs between the two overloads, since the full upload takes headers
        // third and token after customFileName.
        upload(context, url, null, file, contentType, customFileName, token, params, null, classOfT, httpInterface);

    }

    /**
     * Unlike doGet and doPost, this does not replace a null params before filtering, and it
     * applies no per-call filter.
     */
    public static <Result extends HttpResponseResult> void upload(Context context, String url, Map<String, String> headers, File file, String contentType, String customFileName, String token, IHttpParams params, Object param, Class<Result> classOfT, IHttpResponse<Result> httpInterface) {
        if (httpInterface != null) {
            String newUrl = filterUrl(url, token, params);
            if (TextUtils.isEmpty(newUrl)) {
                Log.w(TAG, "url:" + url + " is filter, will do nothing");
                httpInterface.onFailed(new HttpResponseError(850), param);
            } else {
                Map<String, FileWrapper> fileWrappers = new HashMap<String, FileWrapper>();
                // The file always travels under the single field name "attachment", so only one
                // file goes per call.
                fileWrappers.put("attachment", new FileWrapper(file, contentType, customFileName));
                if (BaseResultModel.class.isAssignableFrom(classOfT)) {
                    HttpWorker.upload(context, newUrl, headers, fileWrappers, params, classOfT, new ApiHttpResponse<Result>(httpInterface), param);
                } else {
                    HttpWorker.upload(context, newUrl, headers, fileWrappers, params, classOfT, httpInterface, param);
                }
            }
        }
    }

    public static void download(Context context, String url, String token, File file, IHttpParams params, IHttpResponse<File> httpInterface) {
        download(context, url, token, file, params, null, httpInterface);
    }

    /**
     * Always uses the caller's listener directly, because the result is a File rather than a
     * model, and passes null headers.
     */
    public static void download(Context context, String url, String token, File file, IHttpParams params, Object param, IHttpResponse<File> httpInterface) {
        if (httpInterface != null) {
            String newUrl = filterUrl(url, token, params);
            if (TextUtils.isEmpty(newUrl)) {
                Log.w(TAG, "url:" + url + " is filter, will do nothing");
                httpInterface.onFailed(new HttpResponseError(850), param);
            } else {
                HttpWorker.download(context, newUrl, null, file, params, httpInterface, param);
            }
        }
    }

    /**
     * A null context cancels everything through HttpWorker.cancelAll; any other context is passed
     * to HttpWorker.cancel.
     */
    public static void cancel(Context context){
        if(context==null){
            HttpWorker.cancelAll();
        }else{
            HttpWorker.cancel(context);
        }
    }

    /**
     * Sits between HttpWorker and the caller's listener, checking the server's result code before
     * any success is reported.
     */
    private static class ApiHttpResponse<Result> implements IHttpResponse<Result> {
        private IHttpResponse<Result> httpInterface;

        public ApiHttpResponse(IHttpResponse<Result> listener) {
            this.httpInterface = listener;
        }

        @Override
        public void onSuccess(@NonNull Result result, Object param) {
            try {
                BaseResultModel model;
                // isSuccess is set from code before the normal check, so listeners can read it:
                // code 0 gives true, and code 3 gives false and then an onFailed unless a filter
                // claims it.
                if (result instanceof BooleanResultModel) {
                    BooleanResultModel data = (BooleanResultModel) result;
                    data.isSuccess = data.code == 0;
                    model = data;
                } else {
                    // The cast holds because this wrapper is only installed when classOfT extends
                    // BaseResultModel.
                    model = (BaseResultModel) result;
                }
                if (model.code == 0) {
                    // A code of 0 with a null result still counts as failure, because the
                    // exception is caught below and reported as error 1000.
                    if (model.getResult() == null) {
                        throw new Exception("result is null");
                    }

                    httpInterface.onSuccess(result, param);
                } else {
                    // Every filter is called even after one returns true, and if any returns true
                    // the listener hears nothing for this response.
                    boolean filtered = false;
                    for (ErrCodeFilter filter : mErrCodeFilters) {
                        if (filter.filter(model.code, model.msg)) {
                            filtered = true;
                        }
                    }
                    if (!filtered) {
                        httpInterface.onFailed(new HttpResponseError(model.code, model.msg), param);
                    }
                }
            } catch (Exception e) {
                // Any exception here, including one thrown by the listener's own onSuccess, is
                // reported to that same listener as code 1000 with its message.
                e.printStackTrace();
                Log.e(TAG, "catch exception in custom process, e:" + e.getLocalizedMessage());
                httpInterface.onFailed(new HttpResponseError(1000, e.getLocalizedMessage()), param);
            }
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {
            boolean retrySucc = false;
            // Only a 501 failure is parsed: its raw body is read as a BaseResultModel, so its msg
            // replaces the reason and ErrCodeFilters can claim its code.
            if (error.getCode() == 501) {
                if (!TextUtils.isEmpty(error.getResponse())) {
                    try {
                        BaseResultModel m = JsonUtils.parseString(error.getResponse(), BaseResultModel.class);
                        error.setReason(m.msg);
                        for (ErrCodeFilter filter : mErrCodeFilters) {
                            if (filter.filter(m.code, m.msg)) {
                                retrySucc = true;
                            }
                        }
                    } catch (Exception e) {
                        // A body that fails to parse is still passed on to the listener as the
                        // original error.
                        retrySucc = false;
                    }
                }
            }
            if (!retrySucc) {
                httpInterface.onFailed(error, param);
            }
        }

        @Override
        public void onProgress(int done, int total) {
            // Reports where done exceeds total are dropped; for example, 120 of 100 is not
            // forwarded.
            if (done <= total) {
                httpInterface.onProgress(done, total);
            }
        }

    }
}
