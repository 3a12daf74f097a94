package com.baijiahulian.tianxiao.base.network;

import com.baijiahulian.common.network.RequestCall;

public class TXRequestCall implements TXRequestManager.Cancelable {

    private RequestCall requestCall;
    public int requestId;

    public TXRequestCall(int requestId, RequestCall requestCall) {
        this.requestId = requestId;
        this.requestCall = requestCall;
    }

    public boolean isCancelled() {
        // Without an underlying call, this counts as cancelled.
        return requestCall != null ? requestCall.isCanceled() : true;
    }

    @Override
    public boolean cancel() {
        // Always returns true, even when there was nothing to cancel.
        if (requestCall != null) {
            requestCall.cancel();
        }
        return true;
    }

}
