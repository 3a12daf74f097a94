/*
 * Sends every signed POST request of the pay SDK and holds requests back until a pay token exists.
 * doRequest first asks tryLogin, which, when no token is in memory or in the cache, queues the
 * call in mHoldRequests and starts at most one AuthApi.login. When that login finishes, the queue
 * is either replayed through doNetRequest or every queued handler is failed. doNetRequest adds
 * common parameters, signs them with encodeSign, sets the auth headers and records the RequestCall
 * under its Context so cancel can stop it. init must run before any request, and all state here is
 * static and shared by every caller.
 */
package com.baijiahulian.pay.sdk.api.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.network.BJNetworkUtil;
import com.baijiahulian.common.network.INetRequestListener;
import com.baijiahulian.common.network.NetResponseError;
import com.baijiahulian.common.network.RequestCall;
import com.baijiahulian.common.network.RequestParams;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.AuthApi;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.model.BaseResultModel;
import com.baijiahulian.pay.sdk.api.model.BooleanResultModel;
import com.baijiahulian.pay.sdk.api.model.LoginModel;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.bj.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 发送Http请求的接口，所有请求支持队列处理
 */
public class ApiUtils {

    private static final String TAG = ApiUtils.class.getSimpleName();
    /**
     * Created in init. If no request has run init first, the call to doNetworkRequest throws
     * inside the try block and the handler receives code 900.
     */
    private static BJNetworkUtil mNetworkUtil;
    //缓存请求到Map中
    private static Map<Context, LinkedList<RequestCall>> mRequests = new HashMap<>();
    /**
     * True while one login call is in flight. It keeps tryLogin from starting a second login and
     * makes later tokenless calls wait in the queue instead.
     */
    private static boolean mIsLogining = false;

    /**
     * Calls waiting for login, in arrival order. On login success they are replayed, on login
     * failure each handler is failed, and in both cases the list is then cleared.
     */
    private static LinkedList<NetRequest> mHoldRequests = new LinkedList<>();

    /**
     * Resets the login flag and drops held requests without notifying their handlers, selects the
     * API hosts for the environment and gets the network instance.
     */
    public static void init(Context context, BJPay.EnvironmentType environmentType) {
        // starts with no login in flight and nothing held for one
        mIsLogining = false;
        mHoldRequests.clear();
        // Must run before any request, because encodeSign strips the current pay host from URLs
        // and that host comes from this setting.
        Constants.refreshApi(environmentType);
        mNetworkUtil = BJNetworkUtil.getInstance(null, context);
    }

    public static void release() {
    }

    /**
     * 创建请求参数
     * @return 请求参数
     */
    public static IHttpParams createHttpParams() {
        // Use a fresh instance per request: doNetRequest writes the common gsx keys into it, so a
        // reused instance would carry them over.
        return new HttpParams();
    }

    /**
     * 发送Http请求
     * @param context Context
     * @param url 请求路径
     * @param params 请求参数
     * @param param int param, 与Http请求相关数据
     * @param classOfT 返回数据模型类
     * @param handler Http请求回调
     * @param <Result> 返回数据模型
     */
    public static <Result extends BaseResultModel> void doRequest(Context context, String url, IHttpParams params, int param, Class<Result> classOfT, IHttpResponse<Result> handler) {
        // Sends at once only when tryLogin reports a usable token. Otherwise tryLogin has already
        // queued the call if the handler is non-null, and it is sent after login.
        if (tryLogin(context, url, params, param, classOfT, handler)) {
            doNetRequest(context, url, params, param, classOfT, handler);
        }
    }

    /**
     * 尝试登录
     * @param context Context
     * @param url 请求路径
     * @param params 请求参数
     * @param param int param, 与Http请求相关数据
     * @param classOfT 返回数据模型类
     * @param handler Http请求回调
     * @param <Result> 返回数据模型
     * @return true:登录有效
     */
    public static <Result extends BaseResultModel> boolean tryLogin(Context context, String url, IHttpParams params, int param, Class<Result> classOfT, IHttpResponse<Result> handler) {
        // The in-memory token is checked first, and the cached copy is loaded only when it is
        // empty. A token found there stays in Constants.PAY_TOKEN, so later calls skip this step.
        if (StringUtils.isEmpty(Constants.PAY_TOKEN)) {
            Constants.PAY_TOKEN = Constants.getCachePayToken();
            if (StringUtils.isEmpty(Constants.PAY_TOKEN)) {
                // Example: three requests arrive before login returns. The first sets the flag, is
                // held and starts AuthApi.login; the other two take the else branch and are only
                // held. All three are sent when login succeeds.
                if (!mIsLogining) {
                    mIsLogining = true;
                    // A request with a null handler is not held, so it is never sent, but login
                    // still starts.
                    if (handler != null) {
                        NetRequest request = new NetRequest();
                        request.context = context;
                        request.url = url;
                        request.params = params;
                        request.param = param;
                        request.classOfT = classOfT;
                        request.handler = handler;
                        mHoldRequests.add(request);
                    }
                    // The callbacks run later, so tryLogin returns false at once. The first
                    // caller's context and param are the ones passed to login.
                    AuthApi.login(context, param, new AbsHttpResponse<LoginModel>() {
                        @Override
                        public void onSuccess(@NonNull LoginModel data, int param) {

                            // The flag is cleared on both outcomes. Without this, every later
                            // tokenless call would be queued with no login left to release it.
                            mIsLogining = false;
                            doHoldingRequest();
                        }

                        @Override
                        public void onFailed(@NonNull HttpResponseError error, int param) {
                            mIsLogining = false;
                            noticeLoginFail(error, param);
                        }

                        private void doHoldingRequest() {
                            // Replays through doNetRequest rather than doRequest, so held calls
                            // are not checked for a token again. Each is signed with whatever
                            // Constants.PAY_TOKEN holds at this moment.
                            if (mHoldRequests.size() > 0) {
                                for (NetRequest request : mHoldRequests) {
                                    ApiUtils.doNetRequest(request.context, request.url, request.params, request.param, request.classOfT, request.handler);
                                }
                                // The list is cleared only after the loop finishes, so the
                                // for-each is never disturbed by removal here.
                                mHoldRequests.clear();
                            }
                        }

                        // Every held handler receives the same login error, and the held requests
                        // are then discarded, not retried.
                        private void noticeLoginFail(@NonNull HttpResponseError error, int param) {
                            if (mHoldRequests.size() > 0) {
                                for (NetRequest request : mHoldRequests) {
                                    if (null != request.handler) {
                                        request.handler.onFailed(error, param);
                                    }
                                }
                                mHoldRequests.clear();
                            }
                        }
                    });
                } else if (handler != null) {
                    // A login is already running, so this call is only queued and shares that
                    // login's outcome.
                    NetRequest request = new NetRequest();
                    request.context = context;
                    request.url = url;
                    request.params = params;
                    request.param = param;
                    request.classOfT = classOfT;
                    request.handler = handler;
                    mHoldRequests.add(request);
                }

                // false tells doRequest not to send now; the request is either held or, with a
                // null handler, dropped.
                return false;
            }
        }
        // Reached when a token was already in memory or has just been loaded from the cache.
        return true;
    }

    /**
     * Sends one signed POST without checking for a token, and handler must be non-null because
     * every outcome calls it. Order matters here: the common keys are added to params before
     * createBJParams copies them and before encodeSign hashes them, so the signature covers
     * exactly the values that are sent.
     */
    public static <Result extends BaseResultModel> void doNetRequest(final Context context, String url, IHttpParams params, final int param, Class<Result> classOfT, final IHttpResponse<Result> handler) {
        RequestCall requestCall;
        // Seconds rather than milliseconds, so 12345678 ms becomes "12345"; like the other keys,
        // this value is part of the signed values.
        params.put("gsxtime", String.valueOf(System.currentTimeMillis() / 1000));
        // For example, API level 28 gives "android-28".
        params.put("gsxplatform", "android-" + Build.VERSION.SDK_INT);
        params.put("gsxdeviceid", "");
        params.put("gsxlng", 0);
        params.put("gsxlat", 0);

        // Copies the current string entries of params, so anything put into params after this
        // point is neither sent nor signed.
        RequestParams requestParams = createBJParams(url, params);
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);

        // Signed with the current token and app key; the same token goes into the gsxtoken header,
        // so header and signature agree.
        String sign = encodeSign(url, Constants.PAY_KEY, Constants.PAY_TOKEN, params);
        checkCommonRequestParams(requestParams, sign);

        try {
            // The RequestCall is returned synchronously and registered below, while the listener
            // methods are called later with the parsed reply.
            requestCall = mNetworkUtil.doNetworkRequest(requestParams, new INetRequestListener<Result>() {
                @Override
                public void onSuccess(Result response, Map<String, String> headers, RequestParams requestParams) {
                    // BooleanResultModel has no payload, so its success is derived from code here
                    // before the handler sees it.
                    if (response instanceof BooleanResultModel)
                        ((BooleanResultModel) response).isSuccess = response.code == BaseResultModel.CODE_SUCCESS;
                    // When a context is available, this makes sure the message is never empty, so
                    // onFailed always has text to show.
                    if (TextUtils.isEmpty(response.msg) && context != null) {
                        response.msg = context.getString(R.string.pay_sdk_server_api_error);
                    }
                    // A parsed reply with a non-zero code is a server-side failure and reaches
                    // onFailed with the server's own code and message; code 1001, for example,
                    // becomes HttpResponseError(1001, msg).
                    if (response.code == BaseResultModel.CODE_SUCCESS) {
                        handler.onSuccess(response, param);
                    } else {
                        if (response.getResult() == null) {
                            handler.onFailed(new HttpResponseError(response.code, response.msg), param);
                        } else {
                            handler.onFailed(new HttpResponseError(response.code, response.msg), param);
                        }
                    }
                }
                @Override
                public void onFailure(NetResponseError netResponseError, RequestParams requestParams) {
                    // Transport failures report the HTTP status and the reason given by the
                    // network layer.
                    HttpResponseError error = new HttpResponseError(netResponseError.getHttpCode(), netResponseError.getReason());
                    if (netResponseError.getHttpCode() == 501) {
                        error.setCode(501);
                    }
                    handler.onFailed(error, param);
                }
            }, classOfT);

            // Calls are grouped by Context so cancel(context) can stop everything one screen
            // started. Entries are removed only by cancel, never when a call finishes. A call made
            // with a null context is not tracked, so not even cancel(null) can reach it.
            if (context != null) {
                LinkedList<RequestCall> requestCalls;
                if (!mRequests.containsKey(context)) {
                    requestCalls = new LinkedList<>();
                    mRequests.put(context, requestCalls);
                } else {
                    requestCalls = mRequests.get(context);
                }
                requestCalls.add(requestCall);
            }
        } catch (Exception e) {
            Log.e(TAG, "catch exception when do network, e:" + e.getLocalizedMessage());
            // Any exception while building or dispatching the call goes to the handler as code 900
            // with a generic message instead of being thrown; this step needs a non-null context.
            HttpResponseError error = new HttpResponseError(900, context.getString(R.string.pay_sdk_unknown_error));
            handler.onFailed(error, param);
        }
    }

    /**
     * Does no network work: after duration milliseconds it passes the given result to onSuccess,
     * and url, params and classOfT are ignored. The no-argument Handler binds to the calling
     * thread's Looper, so this must be called from a thread that has one, such as the main thread.
     */
    public static <Result extends BaseResultModel> void doRequest(final Context context, String url, IHttpParams params, final int param, Class<Result> classOfT, final IHttpResponse<Result> handler, final Result result, int duration) {
        Handler mHandler = new Handler() {
        };
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(result, param);
            }
        }, duration);
    }

    /**
     * A null context cancels every tracked call; any other context cancels only the calls started
     * with it.
     */
    public static void cancel(Context context) {
        if (context == null) {
            cancelAll();
        } else {
            cancelOne(context);
        }
    }

    private static void cancelOne(Context context) {
        // The entry is removed before cancelling, so further cancels for this context do nothing
        // until new calls are tracked under it.
        if (mRequests.containsKey(context)) {
            try {
                LinkedList<RequestCall> requestCalls = mRequests.remove(context);
                if (requestCalls != null && requestCalls.size() > 0) {
                    for (RequestCall requestCall : requestCalls) {
                        requestCall.cancel();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "cancel tasks error, e:" + e.getLocalizedMessage());
            }
        }
    }

    private static void cancelAll() {
        if (mRequests.size() > 0) {
            try {
                // cancel() removes entries from mRequests, so iterate over a copy
                List<Context> set = new ArrayList<>(mRequests.keySet());
                for (Context context : set) {
                    // Keys are never null because doNetRequest only tracks non-null contexts, so
                    // this always goes to cancelOne and never back into cancelAll.
                    cancel(context);
                }
            } catch (Exception e) {
                Log.e(TAG, "cancel tasks error, e:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Builds the outgoing request from the string entries of params; null or empty params give a
     * request with only the URL.
     */
    private static RequestParams createBJParams(String url, IHttpParams params) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null && params.getParams() != null && params.getParams().size() > 0) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                requestParams.put(entry.getKey(), entry.getValue());
            }
        }
        return requestParams;
    }

    /**
     * The signature is MD5(MD5("token=" + token + ",values=" + list) + "," + appKey). The list
     * holds every param plus pay_url, sorted by key, each written as key#value with the value
     * URL-encoded in UTF-8, and joined by commas. A null URL or params throws before any hashing.
     */
    protected static String encodeSign(String url, String appKey, String payToken, IHttpParams params) {
        if (params == null) {
            throw new NullPointerException("HttpParams must not be null!");
        }
        if (StringUtils.isEmpty(url)) {
            throw new NullPointerException("Request Url must not be null!");
        }
        if (appKey == null) {
            appKey = "";
        }
        if (payToken == null) {
            payToken = "";
        }

        // pay_url is the URL with everything up to and including the current pay host removed, and
        // the whole URL is used when the host is not found. For example, with host H, a URL ending
        // in H/v1/order gives /v1/order.
        int index = url.indexOf(Constants.getCurrentPayHost());
        if (index >= 0) {
            index = index + Constants.getCurrentPayHost().length();
        } else {
            index = 0;
        }
        String _url = url.substring(index);

        // The map is a copy, so adding pay_url leaves the caller's params unchanged; a caller
        // param named pay_url is replaced by this value.
        Map<String, String> map = new HashMap<>(params.getParams());
        map.put("pay_url", _url);
        List<String> keys = new ArrayList<>(map.keySet());
        // Plain String.compareTo, so the order is case-sensitive by UTF-16 code unit: "Z" sorts
        // before "a".
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        StringBuilder builder = new StringBuilder();

        try {
            for (int i = 0; i < keys.size(); ++i) {
                String k = keys.get(i);
                String _v = map.get(k);
                // Spaces become %20 instead of +, and a literal plus becomes %2B, so "a b+c"
                // encodes to "a%20b%2Bc".
                String v = URLEncoder.encode(_v, "UTF-8").replace("+", "%20");
                builder.append(",").append(k).append("#").append(v);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This only applies when the loop wrote nothing, which the pay_url entry prevents unless
        // encoding throws. It keeps substring(1) below from failing.
        if (builder.length() == 0) {
            builder.append(",");
        }

        // substring(1) drops the leading comma. With token T, params {a: "1"} and pay_url /v1/o,
        // the text is "token=T,values=a#1,pay_url#%2Fv1%2Fo".
        String text = String.format("token=%s,values=%s", payToken, builder.substring(1));
        String md5Str = StringUtils.toMD5(text);
        md5Str = StringUtils.toMD5(String.format("%s,%s", md5Str, appKey));
        return md5Str;
    }

    /**
     * Sets four headers on every request. gsxtoken is always present, empty when no token is held.
     * gsxthird carries only an MD5 of APP_TOKEN, and gsxapptype carries APP_TYPE as text.
     */
    protected static void checkCommonRequestParams(RequestParams requestParams, String sign) {
        if (!TextUtils.isEmpty(Constants.PAY_TOKEN)) {
            requestParams.addRequestHeader("gsxtoken", Constants.PAY_TOKEN);
        } else {
            requestParams.addRequestHeader("gsxtoken", "");
        }
        requestParams.addRequestHeader("gsxsign", sign);
        requestParams.addRequestHeader("gsxthird", StringUtils.toMD5(Constants.APP_TOKEN));
        requestParams.addRequestHeader("gsxapptype", String.valueOf(Constants.APP_TYPE));
    }

    /**
     * Snapshot of one doNetRequest call held until login finishes. The raw Class and IHttpResponse
     * types let requests with different result types share one list.
     */
    private static class NetRequest {
        public Context context;
        public String url;
        public IHttpParams params;
        public int param;
        public Class classOfT;
        public IHttpResponse handler;
    }
}
