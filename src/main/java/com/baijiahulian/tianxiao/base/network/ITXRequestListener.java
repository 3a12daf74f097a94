package com.baijiahulian.tianxiao.base.network;

import com.baijiahulian.tianxiao.base.network.model.TXResultModel;

public interface ITXRequestListener
{

    /**
     * resultModel always carries the outcome; result and the params are null when the request is
     * rejected before it is sent.
     */
    abstract void onRequestCompleted(TXResultModel resultModel, String result, TXRequestParams bjtRequestParams);
}
