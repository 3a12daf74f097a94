/*
 * Alipay channel as a lazily created singleton; doPay opens AlipayActivity, passing the purchase
 * id, price and request code for the result.
 */
package com.baijiahulian.pay.sdk.third.alipay;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.IPay;

public class AliPay implements IPay {
    private static AliPay instance;

    private AliPay() {
    }

    public static IPay getInstance(Activity activity) {
        if (instance == null) {
            instance = new AliPay();
        }
        return instance;
    }

    @Override
    public void doPay(Activity activity, long purchaseId, float price, int code) {
        AlipayActivity.launch(activity, purchaseId, price, code);
    }
}
