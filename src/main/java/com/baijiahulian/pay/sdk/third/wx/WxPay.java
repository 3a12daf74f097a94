/*
 * WeChat channel as a lazily created singleton; doPay opens WeixinPayActivity, and
 * ACTION_WX_RESULT names the local broadcast that activity listens on for the payment outcome.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.IPay;

public class WxPay implements IPay {
    public static final String ACTION_WX_RESULT = "com.baijiahulian.pay.wxpay";
    private static WxPay instance;

    private WxPay() {
    }

    public static IPay getInstance(Activity activity) {
        if (instance == null) {
            instance = new WxPay();
        }
        return instance;
    }

    @Override
    public void doPay(Activity activity, long purchaseId, float price, int code) {
        WeixinPayActivity.launch(activity, purchaseId, price, code);
    }
}
