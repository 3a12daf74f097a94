/*
 * On success it returns the id of the edited auto reply. On failure it gives an error code and
 * message.
 */
package com.baijiahulian.hermes.listeners;

import com.baijiahulian.hermes.BJIMManager;

/**
 * @remind 修改自动回复后得回调
 **/
public interface OnEditAutoResponseListener extends BJIMManager.OnHermesListener {
    void onEditAutoResponseSuccess(long response_id);

    void onEditAutoResponseFail(int code, String msg);

}
