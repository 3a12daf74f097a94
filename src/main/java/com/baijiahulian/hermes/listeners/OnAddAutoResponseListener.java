/*
 * On success it returns the id of the new auto reply. On failure it gives an error code and
 * message.
 */
package com.baijiahulian.hermes.listeners;

import com.baijiahulian.hermes.BJIMManager;

/**
 * @remind 新增自动回复后得回调
 **/
public interface OnAddAutoResponseListener extends BJIMManager.OnHermesListener {
    void onAddAutoResponseSuccess(long response_id);

    void onAddAutoResponseFail(int code, String msg);

}
