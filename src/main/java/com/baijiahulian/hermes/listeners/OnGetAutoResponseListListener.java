/*
 * Delivers the fetched AutoResponseList on success, or an error code and message on failure.
 */
package com.baijiahulian.hermes.listeners;

import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.engine.models.AutoResponseList;

/**
 * @remind 获取自动回复列表后得回调
 **/
public interface OnGetAutoResponseListListener extends BJIMManager.OnHermesListener {
    void onGetAutoResponseList(AutoResponseList list);

    void onGetAutoResponseListFail(int code, String msg);
}
