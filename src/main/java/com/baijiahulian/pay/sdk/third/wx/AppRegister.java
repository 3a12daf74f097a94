/*
 * Broadcast receiver that registers this app with the WeChat SDK under Constants.APP_ID whenever
 * it receives a broadcast, and does nothing while that id is empty.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        if (!TextUtils.isEmpty(Constants.APP_ID)) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
            api.registerApp(Constants.APP_ID);
        }
    }
}
