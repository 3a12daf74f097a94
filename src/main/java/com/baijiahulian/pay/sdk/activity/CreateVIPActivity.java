/*
 * Relay activity with no screen of its own. It reads VIP purchase parameters from its intent,
 * shows a loading dialog while PayApi.createVip runs, then hands off to BJPay.gotoPay with the
 * returned purchase id, or with -1 if the request failed. Whatever result later reaches
 * onActivityResult is copied to this activity's own result before it finishes, so the activity
 * that started it receives that result.
 */
package com.baijiahulian.pay.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.CreateVipModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.dialog.LoadingDialog;

/**
 * 去支付前使用本activity创建vip
 * 本activity不显示任何内容
 * 创建完成后直接跳转到支付页面
 */
public class CreateVIPActivity extends BaseActivity {

    private static final String TAG = CreateVIPActivity.class.getSimpleName();
    private static final String INTENT_IN_LONG_ID = "user_id";
    private static final String INTENT_IN_INT_ROLE = "user_role";
    private static final String INTENT_IN_STR_VIP_TYPE = "vip_type";
    private static final String INTENT_IN_INT_DAYS = "days";
    private static final String INTENT_IN_FLOAT_MONEY = "money";
    private static final String INTENT_IN_STR_EXT = "ext";
    private static final String INTENT_IN_INT_CODE = "code";
    private static final String INTENT_IN_BOOL_SHOW_RESULT = "show_result";

    /**
     * Each parameter is stored under its own extra. code and showResult are not sent with the
     * request; they are only passed on to BJPay.gotoPay.
     */
    public static Intent createIntent(Activity context, long userId, int role, String vipType, int days, float money, String ext, int code, boolean showResult) {
        Intent i = new Intent(context, CreateVIPActivity.class);
        i.putExtra(INTENT_IN_LONG_ID, userId);
        i.putExtra(INTENT_IN_INT_ROLE, role);
        i.putExtra(INTENT_IN_STR_VIP_TYPE, vipType);
        i.putExtra(INTENT_IN_INT_DAYS, days);
        i.putExtra(INTENT_IN_FLOAT_MONEY, money);
        i.putExtra(INTENT_IN_STR_EXT, ext);
        i.putExtra(INTENT_IN_INT_CODE, code);
        i.putExtra(INTENT_IN_BOOL_SHOW_RESULT, showResult);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        // No layout, so BaseActivity skips setContentView and the title bar views are absent.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0 or null, and showResult falls back to true.
        long userId = getIntent().getLongExtra(INTENT_IN_LONG_ID, 0);
        int role = getIntent().getIntExtra(INTENT_IN_INT_ROLE, 0);
        String type = getIntent().getStringExtra(INTENT_IN_STR_VIP_TYPE);
        int days = getIntent().getIntExtra(INTENT_IN_INT_DAYS, 0);
        float money = getIntent().getFloatExtra(INTENT_IN_FLOAT_MONEY, 0);
        String ext = getIntent().getStringExtra(INTENT_IN_STR_EXT);
        final int code = getIntent().getIntExtra(INTENT_IN_INT_CODE, 0);
        final boolean showResult = getIntent().getBooleanExtra(INTENT_IN_BOOL_SHOW_RESULT, true);
        // Dismissed in both callbacks before the hand-off to the pay flow.
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.show(getSupportFragmentManager(), TAG);
        PayApi.createVip(this, userId, role, type, days, money, ext, new AbsHttpResponse<CreateVipModel>() {
            @Override
            public void onSuccess(@NonNull CreateVipModel createVipModel, int reqId) {
                dialog.dismiss();
                BJPay.gotoPay(CreateVIPActivity.this, createVipModel.data.purchase_id, code, showResult);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, int reqId) {
                dialog.dismiss();
                // On failure the purchase id is -1L and the three-argument gotoPay is used,
                // without showResult.
                BJPay.gotoPay(CreateVIPActivity.this, -1L, code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards resultCode and data unchanged, for any request code.
        setResult(resultCode, data);
        finish();
    }
}
