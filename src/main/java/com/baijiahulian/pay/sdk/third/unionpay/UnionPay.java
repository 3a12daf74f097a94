/*
 * UnionPay channel as a lazily created singleton; doPay opens UnionPayActivity, passing the
 * purchase id, price and request code for the result.
 */
package com.baijiahulian.pay.sdk.third.unionpay;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.IPay;

public class UnionPay implements IPay {
    private static UnionPay instance;

    private UnionPay() {
    }

    public static IPay getInstance(Activity activity) {
        if (instance == null) {
            instance = new UnionPay();
        }
        return instance;
    }

    @Override
    public void doPay(Activity activity, long purchaseId, float price, int code) {
        UnionPayActivity.launch(activity, purchaseId, price, code);
    }
}
