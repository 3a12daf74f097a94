/*
 * Carries the app's HTTP calls over BJNetworkUtil. Each GET, POST, upload or download turns url,
 * headers and params into RequestParams through createBJParams and starts the request. It then
 * relays the library's success or failure callback to the caller's IHttpResponse, passing owner
 * back untouched. Library errors become HttpResponseError with the HTTP code and reason, and any
 * exception thrown while starting a request becomes code 900 with a localized message. GET, POST
 * and upload calls are kept per Context in mRequests so cancel and cancelAll can stop them, while
 * the overloads taking result and delay make no request and only deliver that result later.
 */
package com.dralania.common.network.bj;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.baijiahulian.common.network.BJNetworkUtil;
import com.baijiahulian.common.network.INetRequestListener;
import com.baijiahulian.common.network.INetRequestProgressListener;
import com.baijiahulian.common.network.IUploadLogConfig;
import com.baijiahulian.common.network.NetResponseError;
import com.baijiahulian.common.network.RequestCall;
import com.baijiahulian.common.network.RequestParams;
import com.baijiahulian.common.network.model.IBaseModel;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.dralania.common.network.FileWrapper;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpResponseResult;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.common.network.IHttpWorker;
import com.dralania.org.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class BJHttpWorker implements IHttpWorker {

    private static final String TAG = BJHttpWorker.class.getSimpleName();

    /**
     * Every request, download and log-upload setting goes through this one BJNetworkUtil,
     * configured once in the constructor.
     */
    private BJNetworkUtil mBJNetworkUtil;

    /**
     * Maps each Context to the calls started for it, in start order. keepCall appends to the list
     * and cancel removes the whole list at once. Entries are removed only by cancel, so finished
     * calls stay listed until their context is cancelled.
     */
    private Map<Context, LinkedList<RequestCall>> mRequests = new HashMap<>();

    /**
     * timeOut is in milliseconds and is divided by 1000 with integer division for
     * setConnectionTimeOut, so 30000 gives 30, 1500 gives 1 and anything under 1000 gives 0. The
     * client built here sets its own connect, read and write timeouts to a fixed 60 seconds,
     * whatever timeOut is.
     */
    public BJHttpWorker(Context context, Gson gson, int timeOut) {
        BJNetworkClient bjNetworkClient = new BJNetworkClient.Builder()
                .setEnableLog(false)
                .setConnectTimeoutAtSeconds(60)
                .setReadTimeoutAtSeconds(60)
                .setWriteTimeoutAtSeconds(60)
                .setUnCheckCertificate(false)
                .setEnableLog(false)
                .build();
        mBJNetworkUtil = BJNetworkUtil.getInstance(gson, context);
        mBJNetworkUtil.setConnectionTimeOut(timeOut / 1000);
        mBJNetworkUtil.setNetworkClient(bjNetworkClient);
    }

    /**
     * Installs a log-upload config whose answers are fixed when this is called. shouldUpload,
     * getUserId and getUserRole return the captured arguments, and isDebug always returns false.
     */
    public void initUploadLogParams(final boolean upload, final long userId, final int userRole) {
        mBJNetworkUtil.setUploadLogConfigListener(new IUploadLogConfig() {
            @Override
            public boolean isDebug() {
                return false;
            }
            @Override
            public boolean shouldUpload() {
                return upload;
            }
            @Override
            public long getUserId() {
                return userId;
            }
            @Override
            public int getUserRole() {
                return userRole;
            }
        });
    }

    /**
     * Builds a GET from url, header and params and relays the library's callbacks to handler. Any
     * exception while starting the request is logged and reported through handler.onFailed with
     * code 900, so the caller sees a failure callback rather than an exception.
     */
    @Override
    public <Result extends HttpResponseResult> void doGet(final Context context, String url, Map<String, String> header, IHttpParams params, final Class<Result> classOfT, final IHttpResponse<Result> handler, final Object owner) {
        RequestParams bjParams = createBJParams(url, header, params);
        bjParams.setHttpMethod(RequestParams.HttpMethod.GET);
        try {
            RequestCall call = mBJNetworkUtil.doNetworkRequest(bjParams, new INetRequestListener<Result>() {
                @Override
                public void onSuccess(Result o, Map<String, String> header, RequestParams requestParams) {
                    handler.onSuccess(o, owner);
                }

                @Override
                public void onFailure(NetResponseError error, RequestParams requestParams) {
                    // The library error's HTTP status and reason are copied. A 501 status is also
                    // written explicitly as the error code.
                    HttpResponseError response = new HttpResponseError(error.getHttpCode(), error.getReason());
                    if (error.getHttpCode() == 501) {
                        response.setCode(501);
                    }
                    handler.onFailed(response, owner);
                }
            }, classOfT);
            // The call is registered only after doNetworkRequest returns, so if starting the
            // request throws, nothing is kept for cancel.
            keepCall(context, call);
        } catch (Exception e) {
            Log.e(TAG, "catch exception when do network, e:" + e.getLocalizedMessage());
            // 900 marks a failure raised locally while starting the request, not a status sent by
            // a server.
            HttpResponseError responseError = new HttpResponseError(900, context.getString(R.string.common_network_do_network_error));
            handler.onFailed(responseError, owner);
        }
    }

    /**
     * Makes no request: url, header, params and classOfT are unused. The given result is handed to
     * handler.onSuccess after delay milliseconds. Nothing goes into mRequests, so cancel cannot
     * stop it.
     */
    @Override
    public <Result extends HttpResponseResult> void doGet(final Context context, String url, Map<String, String> header, IHttpParams params, Class<Result> classOfT, final IHttpResponse<Result> handler, final Object owner, final Result result, int delay) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread. The success callback later runs on that
        // same thread.
        Handler handler1 = new Handler() {
        };
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(result, owner);
            }
        }, delay);
    }

    /**
     * Follows the same flow as the network doGet, but sends a POST; requestType is not used. On
     * failure it also checks device connectivity before reporting.
     */
    @Override
    public <Result extends HttpResponseResult> void doPost(final Context context, String url, IHttpParams params, String requestType, Map<String, String> header, Class<Result> classOfT, final IHttpResponse<Result> handler, final Object owner) {
        RequestParams bjParams = createBJParams(url, header, params);
        bjParams.setHttpMethod(RequestParams.HttpMethod.POST);
        try {
            RequestCall call = mBJNetworkUtil.doNetworkRequest(bjParams, new INetRequestListener<Result>() {
                @Override
                public void onSuccess(Result o, Map<String, String> responseHeader, RequestParams requestParams) {
                    handler.onSuccess(o, owner);
                }

                @Override
                public void onFailure(NetResponseError error, RequestParams requestParams) {
                    HttpResponseError response = new HttpResponseError(error.getHttpCode(), error.getReason());
                    if (error.getHttpCode() == 501) {
                        response.setCode(501);
                    }
                    // Connectivity is read when the failure arrives. If there is no active network
                    // or it is not available, the library's reason is replaced by a fixed
                    // network-error message, and the code is kept.
                    ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectManager.getActiveNetworkInfo();
                    if (info == null || !info.isAvailable()) {
                        response.setReason("网络异常");
                    }
                    handler.onFailed(response, owner);
                }
            }, classOfT);
            keepCall(context, call);
        } catch (Exception e) {
            Log.e(TAG, "catch exception when do network, e:" + e.getLocalizedMessage());
            HttpResponseError responseError = new HttpResponseError(900, context.getString(R.string.common_network_do_network_error));
            handler.onFailed(responseError, owner);
        }
    }

    /**
     * Like the delayed doGet, this makes no request and ignores encoding and the other request
     * arguments. It delivers result to handler.onSuccess after delay milliseconds on the calling
     * thread's Looper.
     */
    @Override
    public <Result extends HttpResponseResult> void doPost(Context context, String url, IHttpParams params, String encoding, Map<String, String> header, Class<Result> classOfT, final IHttpResponse<Result> handler, final Object owner, final Result result, int delay) {
        Handler handler1 = new Handler() {
        };
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(result, owner);
            }
        }, delay);
    }

    /**
     * Downloads url into file through doDownloadResource without setting an HTTP method. On
     * success the handler receives the same File object passed in, not anything from the response
     * model. The download is not passed to keepCall, so cancel and cancelAll do not reach it.
     */
    @Override
    public void download(final Context context, String url, Map<String, String> header, final File file, IHttpParams params, final IHttpResponse<File> handler, final Object owner) {
        RequestParams bjParams = createBJParams(url, header, params);
        try {
            mBJNetworkUtil.doDownloadResource(bjParams, new INetRequestProgressListener<IBaseModel>() {
                @Override
                public void onSuccess(IBaseModel resultModel, Map<String, String> header, RequestParams requestParams) {
                    handler.onSuccess(file, owner);
                }

                @Override
                public void onFailure(NetResponseError error, RequestParams requestParams) {
                    HttpResponseError response = new HttpResponseError(error.getHttpCode(), error.getReason());
                    if (error.getHttpCode() == 501) {
                        response.setCode(501);
                    }
                    handler.onFailed(response, owner);
                }

                @Override
                public void onProgress(long currentProgress, long totalProgress) {
                    // Byte counts arrive as long and are cast to int for the handler.
                    handler.onProgress((int) currentProgress, (int) totalProgress);
                }
            }, file);
        } catch (Exception e) {
            Log.e(TAG, "catch exception when do network, e:" + e.getLocalizedMessage());
            HttpResponseError responseError = new HttpResponseError(900, context.getString(R.string.common_network_do_network_error));
            handler.onFailed(responseError, owner);
        }
    }

    /**
     * Sends a POST whose parameters are the text params from createBJParams plus one entry per
     * files item, added under its key. Only FileWrapper.file is used from each wrapper. A null or
     * empty files map sends the text params alone.
     */
    @Override
    public <Result extends HttpResponseResult> void upload(final Context context, String url, Map<String, String> header, Map<String, FileWrapper> files, IHttpParams params, Class<Result> classOfT, final IHttpResponse<Result> handler, final Object owner) {
        RequestParams bjParams = createBJParams(url, header, params);
        bjParams.setHttpMethod(RequestParams.HttpMethod.POST);
        if (files != null && files.size() > 0) {
            for(Map.Entry<String, FileWrapper> item : files.entrySet()) {
                FileWrapper fileWrapper = item.getValue();
                bjParams.put(item.getKey(), fileWrapper.file);
            }
        }
        try {
            RequestCall call = mBJNetworkUtil.doNetworkRequest(bjParams, new INetRequestListener<Result>() {
                @Override
                public void onSuccess(Result o, Map<String, String> responseHeader, RequestParams requestParams) {
                    handler.onSuccess(o, owner);
                }

                @Override
                public void onFailure(NetResponseError error, RequestParams requestParams) {
                    HttpResponseError response = new HttpResponseError(error.getHttpCode(), error.getReason());
                    if (error.getHttpCode() == 501) {
                        response.setCode(501);
                    }
                    handler.onFailed(response, owner);
                }
            }, classOfT);
            // Kept under context like GET and POST calls, so cancel(context) also stops uploads.
            keepCall(context, call);
        } catch (Exception e) {
            Log.e(TAG, "catch exception when do network, e:" + e.getLocalizedMessage());
            HttpResponseError responseError = new HttpResponseError(900, context.getString(R.string.common_network_do_network_error));
            handler.onFailed(responseError, owner);
        }
    }

    /** Keeps the call under its context, so cancel(context) and cancelAll can stop it. */
    private void keepCall(Context context, RequestCall call) {
        LinkedList<RequestCall> httpCalls;
        // The per-context list is created on the first call for a context; later calls for the
        // same context append to it.
        if (!mRequests.containsKey(context)) {
            httpCalls = new LinkedList<>();
            mRequests.put(context, httpCalls);
        } else {
            httpCalls = mRequests.get(context);
        }
        httpCalls.add(call);
    }

    /**
     * Takes the context's whole list out of mRequests before cancelling, so a later request from
     * that context starts a fresh list. A context with no entry does nothing. Exceptions from
     * cancelling are logged and not rethrown.
     */
    @Override
    public void cancel(Context context) {
        if (mRequests.containsKey(context)) {
            try {
                LinkedList<RequestCall> httpCalls = mRequests.remove(context);
                if (httpCalls != null && httpCalls.size() > 0) {
                    for (RequestCall call : httpCalls) {
                        call.cancel();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "cancel tasks error, e:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void cancelAll() {
        // With no contexts kept, there is nothing to cancel. Otherwise each key goes through
        // cancel, which empties mRequests one context at a time.
        if (mRequests.size() > 0) {
            try {
                // iterate over a copy, cancel() removes entries from mRequests
                Iterator<Context> iterator = new ArrayList<>(mRequests.keySet()).iterator();
                while (iterator.hasNext()) {
                    Context context = iterator.next();
                    cancel(context);
                }
            } catch (Exception e) {
                Log.e(TAG, "cancel tasks error, e:" + e.getLocalizedMessage());
            }
        }
    }


    /**
     * Copies header into request headers and httpParams.getParams() into the request parameters of
     * a new RequestParams. A null or empty header, httpParams or params map is skipped. The HTTP
     * method is left for the caller to set.
     */
    private RequestParams createBJParams(String url, Map<String, String> header, IHttpParams httpParams) {
        RequestParams bjParams = new RequestParams(url);
        if (header != null && header.size() > 0) {
            for(Map.Entry<String, String> item : header.entrySet()) {
                bjParams.addRequestHeader(item.getKey(), item.getValue());
            }
        }
        if (httpParams != null && httpParams.getParams() != null && httpParams.getParams().size() > 0) {
            for (Map.Entry<String, String> item : httpParams.getParams().entrySet()) {
                bjParams.put(item.getKey(), item.getValue());
            }
        }
        return bjParams;
    }
}
