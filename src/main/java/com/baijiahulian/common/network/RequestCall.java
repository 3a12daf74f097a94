package com.baijiahulian.common.network;

import com.baijiahulian.common.networkv2.BJNetCall;

/**
 * Handle of a request made by {@link BJNetworkUtil}, to cancel it.
 */
public class RequestCall {

    private BJNetCall mCall;

    public RequestCall(BJNetCall call) {
        this.mCall = call;
    }

    public void cancel() {
        mCall.cancel();
    }

    public boolean isCanceled() {
        return mCall.isCanceled();
    }
}
