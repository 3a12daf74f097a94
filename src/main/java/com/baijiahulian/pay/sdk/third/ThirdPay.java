/*
 * Picks a payment channel by PayType and starts it: the matching singleton IPay launches that
 * channel's activity with the purchase id, price and request code. Results come back to the
 * caller's activity under that code, with error details in the extras named by RESULT_INT_CODE and
 * RESULT_STR_MSG.
 */
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;
import android.util.Log;

import com.baijiahulian.pay.sdk.third.alipay.AliPay;
import com.baijiahulian.pay.sdk.third.unionpay.UnionPay;
import com.baijiahulian.pay.sdk.third.wx.WxPay;

public class ThirdPay {
    private static final String TAG = ThirdPay.class.getSimpleName();

    public enum PayType {
        PAY_WEIXIN,
        PAY_ALIPAY,
        PAY_UNION
    }

    public static final String RESULT_INT_CODE = "code";
    public static final String RESULT_STR_MSG = "msg";

    public static void pay(Activity activity, long purchaseId, float price, PayType type, int code) {
        IPay payObj;
        // A null type throws NullPointerException here, as switching on a null enum does.
        switch (type) {
            case PAY_ALIPAY:
                payObj = AliPay.getInstance(activity);
                break;
            case PAY_WEIXIN:
                payObj = WxPay.getInstance(activity);
                break;
            case PAY_UNION:
                payObj = UnionPay.getInstance(activity);
                break;
            default:
                Log.e(TAG, "not support type");
                throw new UnsupportedOperationException();
        }
        payObj.doPay(activity, purchaseId, price, code);
    }
}
