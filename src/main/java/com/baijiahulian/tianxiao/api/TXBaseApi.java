/*
 * Sends HTTP requests to the auth host for the current deployment environment and turns each raw
 * response into a TXApiResultModel for the caller's listener. Every do* method follows one path:
 * build the URL with constructUrl, then merge the stored auth token with the caller's parameters.
 * It then either sends at once or, when no token is stored, first fetches one through
 * checkAnonymous and sends from that callback. Sent calls are registered with TXRequestManager
 * under the caller's origin object. All helpers are static and share the TXNetwork held in
 * newWork.
 */
package com.baijiahulian.tianxiao.api;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.tianxiao.base.log.TXLog;
import com.baijiahulian.tianxiao.base.network.ITXRequestListener;
import com.baijiahulian.tianxiao.base.network.TXNetwork;
import com.baijiahulian.tianxiao.base.network.TXRequestCall;
import com.baijiahulian.tianxiao.base.network.TXRequestManager;
import com.baijiahulian.tianxiao.base.network.TXRequestParams;
import com.baijiahulian.tianxiao.base.network.model.TXAgePeriodModel;
import com.baijiahulian.tianxiao.base.network.model.TXFileModel;
import com.baijiahulian.tianxiao.base.network.model.TXResultModel;
import com.baijiahulian.tianxiao.manager.TXAuthManager;
import com.baijiahulian.tianxiao.manager.TXDeployManager;
import com.baijiahulian.tianxiao.model.TXAnonymousModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Hashtable;

public class TXBaseApi {
    /**
     * Every static helper uses this field and each constructor call replaces it, so a TXBaseApi
     * must be constructed before any request is sent.
     */
    private static TXNetwork newWork = null;

    public TXBaseApi(Context context) {
        newWork = TXNetwork.getInstance(context);
    }

    /**
     * Gson target for the response envelope; result stays an Object so any JSON shape survives and
     * can be written back to a string.
     */
    protected static class BaseApiModel {
        protected int code;
        protected String msg;
        protected Object result;
    }

    /**
     * Adapts the network callback to ITXApiReturnListener, and unwraps the response envelope only
     * when the transport code is 1012020000.
     */
    private static final class InnerBaseApiListener implements ITXRequestListener {

        private static final String TAG = InnerBaseApiListener.class.getSimpleName();
        /**
         * One Gson instance shared by all listeners and by checkAnonymous, which reuses it to
         * parse the anonymous token result.
         */
        private static final Gson mGon = new Gson();
        private ITXApiReturnListener mListener = null;

        private InnerBaseApiListener(ITXApiReturnListener listener) {
            mListener = listener;
        }

        @Override
        public void onRequestCompleted(TXResultModel resultModel, String response, TXRequestParams bjtRequestParams) {
            if (mListener != null) {
                TXApiResultModel apiResultModel = new TXApiResultModel();
                if (resultModel.code != 1012020000L) {
                    apiResultModel.code = resultModel.code;
                    apiResultModel.message = resultModel.message;
                    apiResultModel.result = response;

                    mListener.onRequestCompleted(apiResultModel, bjtRequestParams);
                } else {
                    try {
                        BaseApiModel baseApiModel = mGon.fromJson(response, BaseApiModel.class);
                        // Gson returns null for an empty body; that case and malformed JSON both
                        // report 1012021004 with the raw text and leave message unset.
                        if (baseApiModel == null) {
                            apiResultModel.code = 1012021004L;
                            apiResultModel.result = response;

                            mListener.onRequestCompleted(apiResultModel, bjtRequestParams);
                        } else {
                            apiResultModel.code = baseApiModel.code;
                            apiResultModel.message = baseApiModel.msg;
                            // The inner result is written back to JSON so the caller always gets a
                            // string, e.g. {"code":0,"msg":"ok","result":{"id":3}} gives code 0,
                            // message ok and result {"id":3}.
                            apiResultModel.result = mGon.toJson(baseApiModel.result);

                            mListener.onRequestCompleted(apiResultModel, bjtRequestParams);
                        }
                    } catch (JsonSyntaxException e) {
                        TXLog.e(TAG, "parse json error, e:" + e.getLocalizedMessage());

                        apiResultModel.code = 1012021004L;
                        apiResultModel.result = response;

                        mListener.onRequestCompleted(apiResultModel, bjtRequestParams);
                    }
                }
            }
        }
    }

    /**
     * Continuation that checkAnonymous runs once a token has been fetched and stored.
     */
    private interface AfterGetAnonymous {
        void doNext();
    }

    /**
     * Returns the registered call, or null when no token was stored, because the deferred send
     * happens later in the continuation and that call is only registered. postBody may be null,
     * but its values must not be null since Hashtable rejects null entries.
     */
    protected static TXRequestManager.Cancelable doPostApi(final Object origin, String api, Hashtable<String, String> postBody, final ITXApiReturnListener listener) {
        String apiurl = constructUrl(api);
        final String finalApi = apiurl;
        TXRequestCall call = null;
        final Hashtable<String, String> finalPostBody = mergeDefaultParams(apiurl, postBody);
        // A true result means the send is deferred; the continuation repeats the same send with
        // the same merged body and listener.
        if (!checkAnonymous(listener, new AfterGetAnonymous() {

            @Override
            public void doNext() {
                TXRequestCall call = newWork.post(finalApi, finalPostBody, getHeaders(), new InnerBaseApiListener(listener));
                if (call != null) {
                    TXRequestManager.getInstance().addRequest(origin, call);
                }
            }

        })) {

            call = newWork.post(apiurl, finalPostBody, getHeaders(), new InnerBaseApiListener(listener));
            if (call != null) {
                TXRequestManager.getInstance().addRequest(origin, call);
            }
        }

        return call;
    }

    /**
     * Same flow as doPostApi, with fileBody passed through untouched to postFile, and the same
     * null return when the send is deferred.
     */
    protected static TXRequestCall doPostFile(final Object origin, String api, Hashtable<String, String> postBody, final Hashtable<String, TXFileModel> fileBody, final ITXApiReturnListener listener) {
        String apiurl = constructUrl(api);
        final String finalApi = apiurl;
        TXRequestCall call = null;
        final Hashtable<String, String> finalPostBody = mergeDefaultParams(apiurl, postBody);
        if (!checkAnonymous(listener, new AfterGetAnonymous() {

            @Override
            public void doNext() {
                TXRequestCall call = newWork.postFile(finalApi, finalPostBody, fileBody, getHeaders(), new InnerBaseApiListener(listener));
                if (call != null) {
                    TXRequestManager.getInstance().addRequest(origin, call);
                }
            }

        })) {

            call = newWork.postFile(apiurl, finalPostBody, fileBody, getHeaders(), new InnerBaseApiListener(listener));
            if (call != null) {
                TXRequestManager.getInstance().addRequest(origin, call);
            }
        }

        return call;
    }

    /**
     * Same flow as doPostApi, passing ageModel to postWithAge in both the immediate and the
     * deferred send.
     */
    protected static TXRequestCall doPostWithAge(final Object origin, String api, Hashtable<String, String> postBody, final TXAgePeriodModel ageModel, final ITXApiReturnListener listener) {
        String apiurl = constructUrl(api);
        final String finalApi = apiurl;
        TXRequestCall call = null;
        final Hashtable<String, String> finalPostBody = mergeDefaultParams(apiurl, postBody);
        if (!checkAnonymous(listener, new AfterGetAnonymous() {

            @Override
            public void doNext() {
                TXRequestCall call = newWork.postWithAge(finalApi, finalPostBody, getHeaders(), ageModel, new InnerBaseApiListener(listener));
                if (call != null) {
                    TXRequestManager.getInstance().addRequest(origin, call);
                }
            }

        })) {

            call = newWork.postWithAge(apiurl, finalPostBody, getHeaders(), ageModel, new InnerBaseApiListener(listener));
            if (call != null) {
                TXRequestManager.getInstance().addRequest(origin, call);
            }
        }

        return call;

    }

    /**
     * Same flow as doPostApi using postWithHttps; TXUserApi.login goes through here.
     */
    protected static TXRequestCall doPostWithHttps(final Object origin, String api, Hashtable<String, String> postBody, final ITXApiReturnListener listener) {
        String apiurl = constructUrl(api);
        final String finalApi = apiurl;
        TXRequestCall call = null;
        final Hashtable<String, String> finalPostBody = mergeDefaultParams(apiurl, postBody);
        if (!checkAnonymous(listener, new AfterGetAnonymous() {

            @Override
            public void doNext() {
                TXRequestCall call = newWork.postWithHttps(finalApi, finalPostBody, getHeaders(), new InnerBaseApiListener(listener));
                if (call != null) {
                    TXRequestManager.getInstance().addRequest(origin, call);
                }
            }

        })) {

            call = newWork.postWithHttps(apiurl, finalPostBody, getHeaders(), new InnerBaseApiListener(listener));
            if (call != null) {
                TXRequestManager.getInstance().addRequest(origin, call);
            }
        }

        return call;
    }

    /**
     * Same flow as doPostApi but sent with get; the merged table is still called postBody and is
     * handed to get as its parameters.
     */
    protected static TXRequestCall doGetApi(final Object origin, String api, Hashtable<String, String> postBody, final ITXApiReturnListener listener) {
        String apiurl = constructUrl(api);
        final String finalApi = apiurl;
        TXRequestCall call = null;
        final Hashtable<String, String> finalPostBody = mergeDefaultParams(apiurl, postBody);
        if (!checkAnonymous(listener, new AfterGetAnonymous() {

            @Override
            public void doNext() {
                TXRequestCall call = newWork.get(finalApi, finalPostBody, getHeaders(), new InnerBaseApiListener(listener));
                if (call != null) {
                    TXRequestManager.getInstance().addRequest(origin, call);
                }
            }

        })) {

            call = newWork.get(apiurl, finalPostBody, getHeaders(), new InnerBaseApiListener(listener));
            if (call != null) {
                TXRequestManager.getInstance().addRequest(origin, call);
            }
        }

        return call;
    }

    /**
     * GET counterpart of doPostWithAge, with ageModel passed to both the immediate and the
     * deferred send.
     */
    protected static TXRequestCall doGetWithAge(final Object origin, String api, Hashtable<String, String> postBody, final TXAgePeriodModel ageModel, final ITXApiReturnListener listener) {
        String apiurl = constructUrl(api);
        final String finalApi = apiurl;
        TXRequestCall call = null;
        final Hashtable<String, String> finalPostBody = mergeDefaultParams(apiurl, postBody);
        if (!checkAnonymous(listener, new AfterGetAnonymous() {

            @Override
            public void doNext() {
                TXRequestCall call = newWork.getWithAge(finalApi, finalPostBody, getHeaders(), ageModel, new InnerBaseApiListener(listener));
                if (call != null) {
                    TXRequestManager.getInstance().addRequest(origin, call);
                }
            }

        })) {

            call = newWork.getWithAge(apiurl, finalPostBody, getHeaders(), ageModel, new InnerBaseApiListener(listener));
            if (call != null) {
                TXRequestManager.getInstance().addRequest(origin, call);
            }
        }

        return call;
    }

    /**
     * GET counterpart of doPostWithHttps, with the same deferral and null return.
     */
    protected static TXRequestCall doGetWithHttps(final Object origin, String api, Hashtable<String, String> postBody, final ITXApiReturnListener listener) {
        String apiurl = constructUrl(api);
        final String finalApi = apiurl;
        TXRequestCall call = null;
        final Hashtable<String, String> finalPostBody = mergeDefaultParams(apiurl, postBody);
        if (!checkAnonymous(listener, new AfterGetAnonymous() {

            @Override
            public void doNext() {
                TXRequestCall call = newWork.getWithHttps(finalApi, finalPostBody, getHeaders(), new InnerBaseApiListener(listener));
                if (call != null) {
                    TXRequestManager.getInstance().addRequest(origin, call);
                }
            }

        })) {

            call = newWork.getWithHttps(apiurl, finalPostBody, getHeaders(), new InnerBaseApiListener(listener));
            if (call != null) {
                TXRequestManager.getInstance().addRequest(origin, call);
            }
        }

        return call;
    }

    /**
     * Its response passes through InnerBaseApiListener, so the listener receives the unwrapped
     * envelope. The returned call is not registered with TXRequestManager, so it cannot be
     * cancelled through any origin.
     */
    private static void doGetAnonymousApi(ITXApiReturnListener listener) {
        String api = "";

        newWork.post(api, getDefaultParams(api, ""), getHeaders(), new InnerBaseApiListener(listener));

    }

    /**
     * TYPE_TEST and TYPE_BETA pick their own hosts and every other type falls to the online host,
     * e.g. LOGIN under TYPE_BETA becomes BASE_AUTH_HOST_BETA followed by /app/auth/doLogin.do.
     */
    private static String constructUrl(String api) {
        String url = null;
        switch (TXDeployManager.getEnvironmentType()) {
            case TYPE_TEST:
                url = TXApiConstants.BASE_AUTH_HOST_TEST + api;
                break;
            case TYPE_BETA:
                url = TXApiConstants.BASE_AUTH_HOST_BETA + api;
                break;
            default:
                url = TXApiConstants.BASE_AUTH_HOST_ONLINE + api;
                break;
        }

        return url;
    }

    /**
     * Builds a new table for each request: defaults first, then auth_token, then the caller's
     * entries, so a caller key named auth_token overrides the stored token.
     */
    private static Hashtable<String, String> mergeDefaultParams(String apiurl, Hashtable<String, String> postBody) {
        Hashtable<String, String> defaultParams = getDefaultParams(apiurl, TXAuthManager.getInstance().getAuthToken());
        defaultParams.put("auth_token", TXAuthManager.getInstance().getAuthToken());
        if (postBody != null) {
            defaultParams.putAll(postBody);
        }

        return defaultParams;
    }

    /**
     * Ignores both arguments and returns a fresh empty table, so callers may add to it without
     * affecting other requests.
     */
    private static Hashtable<String, String> getDefaultParams(String api, String authToken) {
        return new Hashtable<String, String>();
    }

    /**
     * Every request is sent with null for its header table.
     */
    private static Hashtable<String, String> getHeaders() {
        return null;
    }

    public static String computeSignaute(String api, String authToken, String timestamp, String appKey) {
        StringBuffer apiGroup = new StringBuffer();
        String apiName = "";
        int protocal_index = api.indexOf("://") + 3;

        if (protocal_index > 0) {
            int path_index = api.indexOf('/', protocal_index);
            // Without a query string indexOf gives -1, so the path runs to the end of api.
            int path_end = api.indexOf("?", path_index);
            if (path_end <= 0) {
                path_end = api.length();
            }

            int next_index = 0;
            while (path_index < path_end && (path_index > protocal_index)) {
                next_index = api.indexOf('/', path_index + 1);
                // indexOf returns -1 once no slash follows, which ends the loop with path_index on
                // the last slash.
                if (next_index <= path_index) {
                    break;
                }
                apiGroup.append(api.subSequence(path_index + 1, next_index));

                path_index = next_index;
            }

            apiName = api.substring(path_index + 1, path_end);
        }

        StringBuffer signauteBuffer = new StringBuffer();
        String temp_api_group = apiGroup.toString();
        signauteBuffer.append(authToken == null ? "" : authToken).append(temp_api_group).append(apiName).append(timestamp).append(appKey);

        return StringUtils.toMD5(signauteBuffer.toString());
    }

    /**
     * Returns false when a token is stored, telling the caller to send now. Otherwise it starts
     * the anonymous request and returns true. On code 1012020000 the result is parsed as
     * TXAnonymousModel, its token is stored, and after.doNext() sends the original request. Any
     * other code goes to listener instead, so the original request is never sent.
     */
    protected static boolean checkAnonymous(final ITXApiReturnListener listener, final AfterGetAnonymous after) {
        final String authToken = TXAuthManager.getInstance().getAuthToken();
        if (TextUtils.isEmpty(authToken)) {
            doGetAnonymousApi(new ITXApiReturnListener() {

                @Override
                public void onRequestCompleted(TXApiResultModel apiResultModel, TXRequestParams requestParams) {
                    if (apiResultModel.code == 1012020000L) {
                        TXAnonymousModel model = InnerBaseApiListener.mGon.fromJson(apiResultModel.result, TXAnonymousModel.class);
                        TXAuthManager.getInstance().setAuthToken(model.authToken);
                        after.doNext();
                    } else {
                        if (listener != null) {
                            listener.onRequestCompleted(apiResultModel, requestParams);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }


}
