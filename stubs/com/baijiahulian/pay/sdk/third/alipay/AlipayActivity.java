/*
 * Stand-in for the Alipay payment screen that AliPay.doPay opens (the Alipay SDK is not served).
 * It asks the pay server for the Alipay order as the real screen would, then answers as a user
 * who left Alipay without paying: cancelled; a server error comes back as an error result.
 */
package com.baijiahulian.pay.sdk.third.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;

public class AlipayActivity extends ThirdPayActivity {
    private static final String TAG = AlipayActivity.class.getSimpleName();

    private static final String INTENT_IN_LONG_PURCHASE_ID = "purchase_id";
    private static final String INTENT_IN_FLOAT_PRICE = "price";

    public static void launch(Activity activity, long purchaseId, float price, int code) {
        Intent i = new Intent(activity, AlipayActivity.class);
        i.putExtra(INTENT_IN_LONG_PURCHASE_ID, purchaseId);
        i.putExtra(INTENT_IN_FLOAT_PRICE, price);
        activity.startActivityForResult(i, code);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long purchaseId = getIntent().getLongExtra(INTENT_IN_LONG_PURCHASE_ID, 0);
        float price = getIntent().getFloatExtra(INTENT_IN_FLOAT_PRICE, 0);
        PayApi.payForThird(this, purchaseId, price, Constants.ThirdPayMethod.METHOD_ALIPAY, null, -1, new AbsHttpResponse<ThirdPayModel>() {
            @Override
            public void onSuccess(@NonNull ThirdPayModel model, int param) {
                setCancelResult();
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, int param) {
                setErrorResult(error.getCode(), error.getReason());
            }
        });
    }
}
