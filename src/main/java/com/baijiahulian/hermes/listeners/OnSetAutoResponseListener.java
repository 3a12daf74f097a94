/*
 * Reports the result with no data on success, or with an error code and message on failure.
 */
package com.baijiahulian.hermes.listeners;

import com.baijiahulian.hermes.BJIMManager;

/**
 * @remind 设置自动回复总开关后得回调
 **/
public interface OnSetAutoResponseListener extends BJIMManager.OnHermesListener {
    void onSetAutoResponseSuccess();

    void onSetAutoResponseFail(int code, String msg);

}
