/*
 * Runs a UnionPay payment in two stages. onCreate reads the purchase id and price from the launch
 * intent, asks the server for a transaction number on the unionpay channel, and on success starts
 * the UnionPay plugin with it. The plugin's answer arrives in onActivityResult, where its
 * pay_result extra is mapped onto the ThirdPayActivity result helpers. Server errors pass their
 * code and reason straight through.
 */
package com.baijiahulian.pay.sdk.third.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.PayErrorCode;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayActivity extends ThirdPayActivity {
    private static final String TAG = UnionPayActivity.class.getSimpleName();

    private static final String INTENT_IN_LONG_PURCHASE_ID = "purchase_id";
    private static final String INTENT_IN_FLOAT_PRICE = "price";

    public static void launch(Activity activity, long purchaseId, float price, int code) {
        Intent i = new Intent(activity, UnionPayActivity.class);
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

        // Missing extras default to 0 for both the id and the price.
        long purchaseId = getIntent().getLongExtra(INTENT_IN_LONG_PURCHASE_ID, 0);
        float price = getIntent().getFloatExtra(INTENT_IN_FLOAT_PRICE, 0);

        PayApi.payForThird(this, purchaseId, price, "unionpay", null, -1, new AbsHttpResponse<ThirdPayModel>() {
            @Override
            public void onSuccess(@NonNull ThirdPayModel object, int httpCode) {
                if (object.data.query_unionpays != null && !TextUtils.isEmpty(object.data.query_unionpays.tn)) {
                    // Mode 01 is used only when the SDK environment is TYPE_TEST, otherwise 00.
                    String mode = "00";
                    if (Constants.ENVIRONMENT_TYPE == BJPay.EnvironmentType.TYPE_TEST) {
                        mode = "01";
                    }
                    UPPayAssistEx.startPayByJAR(UnionPayActivity.this, PayActivity.class, null, null, object.data.query_unionpays.tn, mode);
                } else {
                    // A missing or empty transaction number ends with this fixed code; the empty
                    // message makes setErrorResult use the generic failure text.
                    setErrorResult(2003000001, "");
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, int httpCode) {
                setErrorResult(error.getCode(), error.getReason());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent is reported as failure with code -1.
        if (data == null) {
            setErrorResult(-1, "failed");
        } else {
            String msg = data.getExtras().getString("pay_result");
            // The matching below ignores case, so SUCCESS and success both count.
            if (TextUtils.isEmpty(msg)) {
                setErrorResult(PayErrorCode.ERROR_RETURN_FAILE, "return null");
            }else if (msg.equalsIgnoreCase("success")) {
                // 支付成功
                setSuccessResult();
            }else if (msg.equalsIgnoreCase("fail")) {
                // 支付失败
                setErrorResult(-1, "");
            }else if (msg.equalsIgnoreCase("cancel")) {
                // 支付取消
                setCancelResult();
            }
        }
        // A pay_result other than success, fail or cancel sets no result before this finish, so
        // the caller gets Android's default RESULT_CANCELED with no data.
        finish();
    }
}
