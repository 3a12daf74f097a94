package com.baijiahulian.tianxiao.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.common.network.AgePeriod;
import com.baijiahulian.common.network.BJNetworkUtil;
import com.baijiahulian.common.network.INetRequestListener;
import com.baijiahulian.common.network.NetResponseError;
import com.baijiahulian.common.network.RequestCall;
import com.baijiahulian.common.network.RequestParams;
import com.baijiahulian.common.network.model.BaseStringModel;
import com.baijiahulian.tianxiao.base.error.TXErrorConst;
import com.baijiahulian.tianxiao.base.log.TXLog;
import com.baijiahulian.tianxiao.base.network.model.TXAgePeriodModel;
import com.baijiahulian.tianxiao.base.network.model.TXFileModel;
import com.baijiahulian.tianxiao.base.network.model.TXResultModel;
import com.baijiahulian.tianxiao.manager.TXNetworkChangeManager;
import com.google.gson.Gson;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class TXNetwork
{
   
    private static final String TAG = "TXNetwork";
    private static TXNetwork   mInstance;
    private BJNetworkUtil mNetworkUtil;

    public enum HttpMethod {
        POST, GET, DELETE
    }
    
    /**
     * The context and Gson are bound only on the first call; the Context passed on later calls is
     * ignored.
     */
    public static TXNetwork getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TXNetwork(context);
            
            Gson gson = new Gson();
            mInstance.mNetworkUtil = new BJNetworkUtil(gson, context);
        }
        return mInstance;
    }

    private TXNetwork(Context context) {
        TXNetworkChangeManager.getInstance(context).registerNetChangedListener(new TXNetworkChangeManager.INetChangedListener() {
            @Override
            public void onNetWorkChanged(TXNetworkChangeManager.NetworkStatus status) {
                // Status is updated from the change callback, so doRequest sees the latest
                // connectivity without having to query it.
                mNetworkStatus = status; 
            }
        });
        
        mNetworkStatus = TXNetworkChangeManager.getInstance(context).getNetStatus();
    }
       
    private TXNetworkChangeManager.NetworkStatus mNetworkStatus;
    
    public TXRequestCall post(String uri, Hashtable<String,String> postBody, Hashtable<String, String> requestHeaders, ITXRequestListener listener)
    {
        return doRequest(HttpMethod.POST, uri,postBody, null, requestHeaders, null,false, listener);
    }

    public TXRequestCall postFile(String uri, Hashtable<String,String> postBody, Hashtable<String, TXFileModel> fileList, Hashtable<String, String> requestHeaders, ITXRequestListener listener)
    {
        return doRequest(HttpMethod.POST, uri,postBody, fileList, requestHeaders, null,false, listener);
    }

    public TXRequestCall postWithAge(String uri, Hashtable<String,String> postBody, Hashtable<String, String> requestHeaders, TXAgePeriodModel bjtAgePeriodModel, ITXRequestListener listener)
    {
        return doRequest(HttpMethod.POST, uri,postBody, null, requestHeaders, bjtAgePeriodModel,false, listener);
    }

    public TXRequestCall postWithHttps(String uri, Hashtable<String,String> postBody, Hashtable<String, String> requestHeaders, ITXRequestListener listener)
    {
        return doRequest(HttpMethod.POST, uri,postBody, null, requestHeaders, null,true, listener);
    }

    public TXRequestCall get(String uri, Hashtable<String, String> postBody, Hashtable<String, String> requestHeaders, ITXRequestListener listener)
    {
        return doRequest(HttpMethod.GET, uri, postBody, null, requestHeaders, null,false, listener);
    }
    
    public TXRequestCall getWithAge(String uri, Hashtable<String, String> postBody, Hashtable<String, String> requestHeaders, TXAgePeriodModel bjtAgePeriodModel, ITXRequestListener listener)
    {
        return doRequest(HttpMethod.GET, uri, postBody, null, requestHeaders, bjtAgePeriodModel,false, listener);
    }

    public TXRequestCall getWithHttps(String uri, Hashtable<String, String> postBody, Hashtable<String, String> requestHeaders, ITXRequestListener listener)
    {
        return doRequest(HttpMethod.GET, uri, postBody, null, requestHeaders, null,true, listener);
    }
    
    private TXRequestCall doRequest(HttpMethod httpMethod, String uri, Hashtable<String, String> postBody, Hashtable<String, TXFileModel> fileList, Hashtable<String,String> requestHeaders, final TXAgePeriodModel agePeriod, boolean isSecurity, final ITXRequestListener listener)
    {
        // The listener is used here without a null check, unlike in the response callbacks, so a
        // null listener throws on this path.
        if (mNetworkStatus == TXNetworkChangeManager.NetworkStatus.DISCONNECTED) {
            listener.onRequestCompleted(TXResultModel.resultWithErrorCode(TXErrorConst.ERROR_CODE_NETWORK_DISCONNECTION), null, null);
            return null;
        }
        
        if(TextUtils.isEmpty(uri))
        {
            listener.onRequestCompleted(TXResultModel.resultWithErrorCode(TXErrorConst.ERROR_CODE_NETWORK_URL_EMPTY), null,null);
            return null;
        }

        // When the stored age is still fresh, the request is dropped and null is returned without
        // calling the listener at all. The caller must treat null as "use cached data".
        if(agePeriod != null)
        {
            if(TXAgePeriodManager.verifyAge(uri, agePeriod))
            {
                TXLog.d(TAG, new StringBuffer("[VerifyAge] cancel request").append(uri).toString());
                return null;
            }

            TXLog.d(TAG, new StringBuffer("[VerifyAge] execute request").append(uri).toString());
        }

        // Headers, then body fields, then files are copied into the library params. Hashtable
        // order is not defined, so field order is not fixed.
        RequestParams requestParams = new RequestParams();
        requestParams.setSecurity(isSecurity);
        requestParams.setUrl(uri);
        requestParams.setHttpMethod(RequestParams.HttpMethod.valueOf(httpMethod.name()));
        if (agePeriod != null) {
            requestParams.setAge(new AgePeriod(agePeriod.age, agePeriod.type == TXAgePeriodModel.PeriodType.Disk ? AgePeriod.PeriodType.Disk : AgePeriod.PeriodType.Memory));
        }
        
        if(requestHeaders != null)
        {
            Enumeration enums = requestHeaders.keys();
            while (enums.hasMoreElements()) {
                String key = (String) enums.nextElement();
                String value = requestHeaders.get(key);
                requestParams.addRequestHeader(key, value);
            }
        }
        
        if(postBody != null) 
        {
            Enumeration enums = postBody.keys();
            while (enums.hasMoreElements()) {
                String key = (String) enums.nextElement();
                String value = postBody.get(key);
                requestParams.put(key, value);
            }
        }
        
        if(fileList != null)
        {
            Enumeration enums = fileList.keys();
            while (enums.hasMoreElements()) {
                String key = (String) enums.nextElement();
                TXFileModel fileModel = fileList.get(key);

                // Any other content type aborts the whole request, even if some files were already
                // added, and the listener gets the media-type error.
                switch (fileModel.contentType) {
                    case IMAGE :
                        requestParams.put(key, fileModel.file, RequestParams.MEDIA_TYPE_IMAGE);
                        break;
                    case VIDEO :
                        requestParams.put(key, fileModel.file, RequestParams.MEDIA_TYPE_AUDIO);
                        break;
                    case MARKDOWN :
                        requestParams.put(key, fileModel.file, RequestParams.MEDIA_TYPE_MARKDOWN);
                        break;
                    default: {
                        listener.onRequestCompleted(TXResultModel.resultWithErrorCode(TXErrorConst.ERROR_CODE_NETWORK_MEDIA_TYPE_EMPTY), null,null);
                        return null;
                    }
                }

            }
        }

        StringBuffer requestBuffer = new StringBuffer();
        requestBuffer.append("[DoRequest]  ").append(requestParams.toString());
        TXLog.d(TAG, requestBuffer.toString());

        // The last argument passes false to doNetworkRequest.
        RequestCall requestCall = mNetworkUtil.doNetworkRequest(requestParams, new INetRequestListener<BaseStringModel>() {
            @Override
            public void onSuccess(BaseStringModel resultStringModel, Map<String, String> headers, final RequestParams requestParams) {
                String result = null;
                try {
                    result = resultStringModel.getResult();
                } catch (Exception e) {
                    TXLog.e(TAG, "[DoRequest onSuccess] get result error, e:" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onRequestCompleted(TXResultModel.resultWithErrorCode(TXErrorConst.ERROR_CODE_NETWORK_GET_RESULT_ERROR), null, new TXRequestParams(requestParams));
                    }
                    return;
                }


                StringBuffer requestBuffer = new StringBuffer();
                requestBuffer.append("[DoRequest onSuccess]  ").append(requestParams.toString()).append("  [").append(result).append("]");
                TXLog.d(TAG, requestBuffer.toString());
                
                try {
                    if (listener != null) {

                        // The age is read back from the params that were sent, and it is
                        // recorded only when it is greater than 0, so the next verifyAge call can
                        // skip the request.
                        AgePeriod okhttpAgePeriod = requestParams.getAge();
                        if (okhttpAgePeriod != null && okhttpAgePeriod.age > 0) {
                            
                            TXAgePeriodModel bjtAgePeriod = new TXAgePeriodModel();
                            bjtAgePeriod.age = okhttpAgePeriod.age;
                            if (okhttpAgePeriod.type == AgePeriod.PeriodType.Disk) {
                                bjtAgePeriod.type = TXAgePeriodModel.PeriodType.Disk;
                            }else {
                                bjtAgePeriod.type = TXAgePeriodModel.PeriodType.Memory;
                            }
                            
                            TXAgePeriodManager.putAge(requestParams.getUrl(), bjtAgePeriod);
                        }
                        
                        listener.onRequestCompleted(TXResultModel.resultWithErrorCode(TXErrorConst.ERROR_CODE_SUCCESS), result,new TXRequestParams(requestParams));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Exceptions that the listener itself throws also land here, so the listener
                    // can be called a second time with an error.
                    listener.onRequestCompleted(TXResultModel.resultWithErrorCode(TXErrorConst.ERROR_CODE_NETWORK_GET_RESULT_ERROR), null,new TXRequestParams(requestParams));
                }
            }

            @Override
            public void onFailure(NetResponseError netResponseError, final RequestParams requestParams) {
                StringBuffer requestBuffer = new StringBuffer();
                requestBuffer.append("[DoRequest onFailure]  ").append(requestParams.toString()).append("  [code:").append(netResponseError.getHttpCode()).append(",message:").append(netResponseError.getReason()).append("]");
                TXLog.d(TAG, requestBuffer.toString());
                
                if (listener != null) {
                    // The HTTP code is used as the result code, so it is not one of the
                    // TXErrorConst values.
                    listener.onRequestCompleted(new TXResultModel(netResponseError.getHttpCode(), netResponseError.getReason()), null, new TXRequestParams(requestParams));
                }
            }
        }, BaseStringModel.class, false);
        
        // Uses the hash code of the params as the request id, so ids are not guaranteed to be
        // unique.
        return new TXRequestCall(requestParams.hashCode(), requestCall);
    }
}
