/*
 * Receives an update check's outcome: the parsed result on success, or the network exception on
 * failure.
 */
package com.valravia.hubble.sdk.upgrade;

import com.baijiahulian.common.networkv2.HttpException;

/**
 * 检测更新回调，在调用 checkUpdate 的线程回调
 */
public interface AppCheckUpdateCallback {

    void onSuccess(AppUpdateModel appUpdateModel);

    void onFailure(HttpException e);
}
