/*
 * Base for channel payment screens that reports the outcome to the launching activity and closes
 * it: RESULT_OK on success, RESULT_CANCELED on cancel, or RESULT_FIRST_USER with a code and
 * message under the ThirdPay extra keys. Every helper calls finish.
 */
package com.baijiahulian.pay.sdk.third;

import android.content.Intent;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.activity.BaseActivity;

public class ThirdPayActivity extends BaseActivity {
    private static final String TAG = ThirdPayActivity.class.getSimpleName();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pay_sdk_third_pay;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    protected void setSuccessResult() {
        setResult(RESULT_OK);
        finish();
    }

    protected void setCancelResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void setErrorResult(int code, String msg) {
        Intent i = new Intent();
        i.putExtra(ThirdPay.RESULT_INT_CODE, code);
        // A null or empty message is replaced by the generic failure string.
        i.putExtra(ThirdPay.RESULT_STR_MSG, TextUtils.isEmpty(msg) ? getString(R.string.pay_sdk_pay_result_fail) : msg);
        setResult(RESULT_FIRST_USER, i);
        finish();
    }
}
