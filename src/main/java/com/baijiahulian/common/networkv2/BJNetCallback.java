package com.baijiahulian.common.networkv2;

/**
 * Result of a {@link BJNetCall}; called on the network thread.
 */
public abstract class BJNetCallback {

    public abstract void onFailure(HttpException e);

    public abstract void onResponse(BJResponse response);
}
