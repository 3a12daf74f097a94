package com.baijiahulian.common.networkv2;

/**
 * A {@link BJNetCallback} that is also told how many bytes of the request body went out.
 */
public abstract class BJProgressCallback extends BJNetCallback {

    public abstract void onProgress(long progress, long total);
}
