package com.baijiahulian.tianxiao.base.network;

import com.baijiahulian.common.network.RequestParams;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps another RequestParams; only the overridden getters delegate to it. Other inherited methods
 * read this object's own state.
 */
public class TXRequestParams extends RequestParams{

    private RequestParams requestParams;
    public TXRequestParams(RequestParams requestParams){
        this.requestParams = requestParams;
    }
    public Map<String, String> getRequestHeaders() {
        return requestParams.getRequestHeaders();
    }
    public ConcurrentHashMap<String, FileWrapper> getFileList() {
        return requestParams.getFileList();
    }
    public String getUrl(){
        return requestParams.getUrl();
    }
    /**
     * Matches the hash of the wrapped params, so it agrees with the requestId in TXRequestCall.
     */
    public int hashCode(){
        return requestParams.hashCode();
    }
}
