package com.baijiahulian.common.networkv2;

import java.io.File;

/**
 * Callback of a download call: progress while the body is written to the file, then
 * {@link #onDownloadFinish} with the finished file.
 */
public abstract class BJDownloadCallback extends BJProgressCallback {

    public abstract void onDownloadFinish(BJResponse response, File file);

    @Override
    public void onResponse(BJResponse response) {
    }
}
