/*
 * Contract each payment channel implements to start paying a purchase.
 */
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;

public interface IPay {
    void doPay(Activity activity, long purchaseId, float price, int code);
}
