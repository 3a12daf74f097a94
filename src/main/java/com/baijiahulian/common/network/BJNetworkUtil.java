/*
 * Wraps a BJNetRequestManager behind a listener API. doNetworkRequest builds a GET or a form or
 * multipart POST from RequestParams, runs it asynchronously, and turns the reply into a
 * Gson-parsed model, a BaseStringModel, or a NetResponseError. doDownloadResource issues a
 * download call with a target file. Results are reposted to the main thread through one static
 * Handler: download results always, request results when callback2UI is true. A process-wide
 * instance comes from getInstance; the manager with 60-second timeouts is built in the constructor
 * unless setNetworkClient replaces it.
 */
package com.baijiahulian.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.network.model.BaseStringModel;
import com.baijiahulian.common.network.model.IBaseModel;
import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.common.networkv2.NetworkHubbleListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

public class BJNetworkUtil {

    private final static String TAG = BJNetworkUtil.class.getSimpleName();

    /**
     * Used for the connect, read and write timeouts of the client built in initialize.
     */
    public final static int DEFAULT_TIME_OUT_LENGTH = 60;// seconds
    /**
     * Bound to the main Looper, so posted callbacks run on the UI thread whichever thread delivers
     * the network result.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Gson mGson = null;
    private BJNetRequestManager mNetRequestManager;

    public BJNetworkUtil(Gson gson, Context context) {
        this(gson, context, false, null);
    }

    public BJNetworkUtil(Gson gson, Context context, boolean enableLog, NetworkHubbleListener networkHubbleListener) {
        this.mGson = gson;
        // Keeps the application context, not the caller's; the field's null initializer runs
        // before this body, so this assignment is what remains.
        this.context = context.getApplicationContext();
        initialize(enableLog,networkHubbleListener);
    }

    private Context context = null;

    /**
     * Process-wide instance, created by the first getInstance call.
     */
    private static BJNetworkUtil mNetworkUtil = null;

    public static BJNetworkUtil getInstance(Gson gson, Context context) {
        return getInstance(gson, context, false ,null);
    }

    public static BJNetworkUtil getInstance(Gson gson, Context context, NetworkHubbleListener networkHubbleListener) {
        return getInstance(gson, context, false ,networkHubbleListener);
    }


    public static BJNetworkUtil getInstance(Gson gson, Context context, boolean enableLog, NetworkHubbleListener networkHubbleListener) {
        // Only the first call's arguments are used; later calls return the same instance and
        // ignore theirs, including a different Gson, log flag or listener.
        if (mNetworkUtil == null) {
            mNetworkUtil = new BJNetworkUtil(gson, context, enableLog,networkHubbleListener);
        }
        return mNetworkUtil;
    }

    public BJNetRequestManager getNetRequestManager() {
        return mNetRequestManager;
    }

    private void initialize(boolean enableLog, NetworkHubbleListener networkHubbleListener) {
        // A null Gson from the caller is replaced by a default one, so parsing in onResponseSucc
        // never sees null.
        if (mGson == null) {
            mGson = new Gson();
        }

        BJNetworkClient networkClient = new BJNetworkClient.Builder()
                .setConnectTimeoutAtSeconds(DEFAULT_TIME_OUT_LENGTH)
                .setReadTimeoutAtSeconds(DEFAULT_TIME_OUT_LENGTH)
                .setWriteTimeoutAtSeconds(DEFAULT_TIME_OUT_LENGTH)
                .setEnableLog(enableLog)
                .setEnableHubble(networkHubbleListener)
                .build();

        mNetRequestManager = new BJNetRequestManager(networkClient);
    }

    public void setNetworkClient(BJNetworkClient networkClient) {
        // Replaces the whole manager; release afterwards acts only through the new one.
        mNetRequestManager = new BJNetRequestManager(networkClient);
    }

    /**
     * 设置上传log的配置
     *
     * @param uploadLogConfigListener
     */
    public void setUploadLogConfigListener(IUploadLogConfig uploadLogConfigListener) {
    }

    public void release() {
        mNetRequestManager.cancelCalls(null);
    }

    public void setConnectionTimeOut(int sec) {

    }

    public <T extends IBaseModel> RequestCall doNetworkRequest(
            final RequestParams params, final INetRequestListener<T> listener,
            final Class<T> resultModelClazz) {
        // Callbacks default to the main thread.
        return doNetworkRequest(params, listener, resultModelClazz, true);
    }

    /**
     * 网络访问接口
     *
     * @param params         : 网络参数
     * @param listener       : 监听者
     * @param resultModelCls : 结果体类
     * @param callback2UI    : 是否回调在UI线程
     * @param <T>
     */
    public <T extends IBaseModel> RequestCall doNetworkRequest(
            final RequestParams params, final INetRequestListener<T> listener,
            final Class<T> resultModelCls, boolean callback2UI) {
        BJNetCall call;
        // Any method other than GET is sent as POST.
        if (params.getMethod() == RequestParams.HttpMethod.GET) {
            // GET carries parameters in the URL; POST sends them in the body to the bare URL.
            call = mNetRequestManager.newGetCall(params.getUrlWithParams(), params.getRequestHeaders());
        } else {
            BJRequestBody body;
            if (params.isMultipart()) {
                Map<String, RequestParams.FileWrapper> fileMap = params.getFileParams();
                // Multipart needs at least one file entry, since next() throws on an empty map;
                // only the first file the key iterator yields is attached, in the same form as the
                // URL params.
                String key = fileMap.keySet().iterator().next();
                RequestParams.FileWrapper fw = fileMap.get(key);
                body = BJRequestBody.createWithMultiForm(params.getUrlParams(), key, fw.file, fw.contentType);
            } else {
                body = BJRequestBody.createWithFormEncode(params.getUrlParams());
            }
            call = mNetRequestManager.newPostCall(params.getUrl(), body, params.getRequestHeaders());
        }

        // Paired with markFinishRequest in each callback that ends the call.
        params.markStartRequest();
        call.executeAsync(null, new BJProgressCallback() {

            @Override
            public void onResponse(final BJResponse bjResponse) {
                params.markFinishRequest();
                // An unsuccessful response becomes a failure carrying its code and message; its
                // body is not read.
                if (!bjResponse.isSuccessful()) {
                    onResponseFailure(new NetResponseError(bjResponse.code(), bjResponse.message()), listener, params, callback2UI);
                } else {
                    onResponseSucc(listener, bjResponse, resultModelCls, params, callback2UI);
                }
            }

            @Override
            public void onFailure(HttpException e) {
                params.markFinishRequest();
                // Transport failures use code -1, the same code used for unreadable or unparsable
                // bodies.
                onResponseFailure(new NetResponseError(-1, e.getMessage()), listener, params, callback2UI);
            }

            @Override
            public void onProgress(final long downloaded, final long target) {
                // Progress reaches only listeners implementing INetRequestProgressListener; others
                // are skipped.
                if (listener != null && listener instanceof INetRequestProgressListener) {
                    if (callback2UI) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                INetRequestProgressListener progressListener = (INetRequestProgressListener) listener;
                                progressListener.onProgress(downloaded, target);
                            }
                        });
                    } else {
                        INetRequestProgressListener progressListener = (INetRequestProgressListener) listener;
                        progressListener.onProgress(downloaded, target);
                    }
                }
            }
        });
        // Returns at once; results arrive later through the listener.
        return new RequestCall(call);
    }

    public <T extends IBaseModel> RequestCall doDownloadResource(
            final RequestParams params, final INetRequestListener<T> listener,
            final File downloadedFile) {
        BJNetCall call = mNetRequestManager.newDownloadCall(params.getUrlWithParams(), downloadedFile, params.getRequestHeaders());

        params.markStartRequest();
        call.executeAsync(null, new BJDownloadCallback() {

                    @Override
                    public void onDownloadFinish(final BJResponse bjResponse, final File backFile) {
                        params.markFinishRequest();
                        // Always posted to the main thread, with a null model and the response
                        // headers; the file itself is the result.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(null, getHeaders(bjResponse.getResponse().headers()), params);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final long downloaded, final long target) {
                        if (listener instanceof INetRequestProgressListener) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    INetRequestProgressListener progressListener = (INetRequestProgressListener) listener;
                                    progressListener.onProgress(downloaded, target);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        params.markFinishRequest();
                        // Unlike doNetworkRequest, download failures are always delivered on the
                        // main thread.
                        onResponseFailure(new NetResponseError(-1, e.getMessage()), listener, params, true);
                    }
                }
        );
        return new RequestCall(call);
    }

    private Map<String, String> getHeaders(Headers headers) {
        // Returns null, not an empty map, when there are no headers, so listeners must handle
        // null.
        if(headers == null || headers.size()==0) {
            return null;
        }
        Map<String,String> _headers = new HashMap<>();
        Set<String> names = headers.names();
        for(String name : names) {
            // Headers.get returns the last value for a name, so a repeated header keeps only that
            // one.
            _headers.put(name, headers.get(name));
        }
        return _headers;
    }

    /**
     * 上传接口调用是这个方法
     *
     * @param params
     * @param listener
     * @param resultModelClazz
     */
    public <T extends IBaseModel> RequestCall doUploadResource(
            final RequestParams params, final INetRequestProgressListener<T> listener,
            final Class<T> resultModelClazz, boolean callback2UI) {
        // Same path as doNetworkRequest; the progress-listener type is what lets onProgress calls
        // reach the caller.
        return doNetworkRequest(params, listener, resultModelClazz, callback2UI);
    }

    private <T extends IBaseModel> void onResponseFailure(final NetResponseError error,
                                                          final INetRequestListener<T> listener, final RequestParams params
            , final boolean callback2UI) {
        // The listener is invoked directly here, unlike the null-checked progress path, so every
        // request needs a non-null listener.
        if (callback2UI) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error, params);
                }
            });
        } else {
            listener.onFailure(error, params);
        }
    }

    private <T extends IBaseModel> void onResponseSucc(
            final INetRequestListener<T> listener, final BJResponse response,
            final Class<T> clazz, final RequestParams params, final boolean callback2UI) {

        String result = null;
        try {
            result = response.getResponseString();
            // Identity check on the class: a BaseStringModel request gets the raw body text
            // wrapped, with no JSON parsing.
            if (clazz == BaseStringModel.class) {
                final BaseStringModel resultModel = new BaseStringModel(result);
                // 这里使用BaseStringModel 是因为无法动态创建泛型对象
                if (callback2UI) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The unchecked cast holds because clazz is BaseStringModel.class, so
                            // T is BaseStringModel.
                            listener.onSuccess((T) resultModel, getHeaders(response.getResponse().headers()), params);
                        }
                    });
                } else {
                    listener.onSuccess((T) resultModel, getHeaders(response.getResponse().headers()), params);
                }
            } else { // JavaBean格式的返回值解析接口调用这个方法
                try {
                    // Malformed JSON raises JsonSyntaxException and is reported as a failure with
                    // code -1 and the parser's message.
                    final T resultModel = mGson.fromJson(result, clazz);
                    if (callback2UI) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(resultModel, getHeaders(response.getResponse().headers()), params);
                            }
                        });
                    } else {
                        listener.onSuccess(resultModel, getHeaders(response.getResponse().headers()), params);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    onResponseFailure(new NetResponseError(-1, e.getMessage()), listener, params, callback2UI);
                }
            }
        } catch (IOException e) {
            // Reading the body failed; reported with code -1.
            onResponseFailure(new NetResponseError(-1, e.getMessage()), listener, params, callback2UI);
        }
    }
}
