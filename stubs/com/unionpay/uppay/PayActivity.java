/*
 * Stand-in for the UnionPay payment plugin's PayActivity (not served by Maven Central). No bank
 * can be reached: it finishes at once with "pay_result" = "cancel", or "success" only when a
 * test has called UPPayAssistEx.setPaid(true).
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.isPaid() ? "success" : "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}
