/*
 * Success carries no data. Failure gives an error code and message.
 */
package com.baijiahulian.hermes.listeners;

import com.baijiahulian.hermes.BJIMManager;

/**
 * @remind 删除自动回复后得回调
 **/
public interface OnDelAutoResponseListener extends BJIMManager.OnHermesListener {
    void onDelAutoResponseSuccess();

    void onDelAutoResponseFail(int code, String msg);

}
