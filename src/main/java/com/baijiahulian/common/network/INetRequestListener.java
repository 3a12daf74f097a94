package com.baijiahulian.common.network;

import com.baijiahulian.common.network.model.IBaseModel;

import java.util.Map;

public interface INetRequestListener<T extends IBaseModel> {

    void onSuccess(T result, Map<String, String> responseHeaders, RequestParams params);

    void onFailure(NetResponseError error, RequestParams params);
}
