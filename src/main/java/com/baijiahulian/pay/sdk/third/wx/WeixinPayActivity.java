/*
 * Runs a WeChat payment. onCreate checks that WeChat is installed and supports the API, and fails
 * early otherwise. It then listens on the local broadcast action WxPay.ACTION_WX_RESULT, registers
 * the app if an app id is already known, and asks the server for payment parameters on the
 * weixinpay channel. Those parameters go to WeChat as a PayReq, and the outcome returns later as a
 * local broadcast whose code and msg extras MyBroadcastReceiver maps onto the ThirdPayActivity
 * result helpers. Constants.APP_ID is shared state: it is read here and replaced by the app id the
 * server returns.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.PayErrorCode;
import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.third.ThirdPay;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinPayActivity extends ThirdPayActivity {
    private static final String TAG = WeixinPayActivity.class.getSimpleName();

    private static final String INTENT_IN_LONG_PURCHASE_ID = "purchase_id";
    private static final String INTENT_IN_FLOAT_PRICE = "price";

    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI msgApi = null;
    /**
     * These are created only after the WeChat checks pass, so both fields stay null after an early
     * failure.
     */
    private MyBroadcastReceiver mResultBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    public static void launch(Activity activity, long purchaseId, float price, int code) {
        Intent i = new Intent(activity, WeixinPayActivity.class);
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

        // Created without an app id and used only for the installed and API-support checks.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        if (!api.isWXAppInstalled()) {
            setErrorResult(PayErrorCode.ERROR_PAY_APP_NOT_INSTALL,getString(R.string.pay_sdk_pay_wx_not_installed));
            return;
        } else {
            if (!api.isWXAppSupportAPI()) {
                setErrorResult(PayErrorCode.ERROR_PAY_APP_TOO_OLD,getString(R.string.pay_sdk_pay_wx_api_not_support));
                return;
            }
        }

        // The receiver is registered before the payment request goes out, so it is already
        // listening when the result broadcast arrives.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mResultBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WxPay.ACTION_WX_RESULT);
        mLocalBroadcastManager.registerReceiver(mResultBroadcastReceiver, intentFilter);

        // 将该app注册到微信
        if (!TextUtils.isEmpty(Constants.APP_ID)) {
            String appId = Constants.APP_ID;
            msgApi = WXAPIFactory.createWXAPI(this, appId);
            msgApi.registerApp(appId);
        }

        PayApi.payForThird(this, purchaseId, price, "weixinpay", null, -1, new AbsHttpResponse<ThirdPayModel>() {
            @Override
            public void onSuccess(@NonNull ThirdPayModel object, int httpCode) {
                ThirdPayModel.WeixinResult weixinResult = object.data.query_weixin;
                if (weixinResult == null) {
                    setErrorResult(PayErrorCode.ERROR_RETURN_FAILE,getString(R.string.pay_sdk_server_api_error));
                } else {
                    // Re-registers when no client exists yet or the server's appid differs from
                    // the cached one. For example, with a cached empty id and a server appid B,
                    // APP_ID becomes B and the app registers under B. The stored id is then what
                    // later launches and AppRegister use.
                    if (msgApi == null || !TextUtils.equals(weixinResult.appid, Constants.APP_ID)) {
                        Constants.APP_ID = weixinResult.appid;
                        msgApi = WXAPIFactory.createWXAPI(WeixinPayActivity.this, weixinResult.appid);
                        msgApi.registerApp(weixinResult.appid);
                    }
                    // Each PayReq field is copied unchanged from the server's query_weixin result.
                    PayReq request = new PayReq();
                    request.appId = weixinResult.appid;
                    request.partnerId = weixinResult.partnerid;
                    request.prepayId = weixinResult.prepayid;
                    request.packageValue = weixinResult.packageValue;
                    request.nonceStr = weixinResult.noncestr;
                    request.timeStamp = weixinResult.timestamp;
                    request.sign = weixinResult.sign;
                    msgApi.sendReq(request);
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
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Both are null when onCreate returned early, so the unregister step is skipped then.
        if (mLocalBroadcastManager != null && mResultBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mResultBroadcastReceiver);
        }
        super.onDestroy();
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code extra reads as -1 and falls to the default branch.
            int code = intent.getIntExtra(ThirdPay.RESULT_INT_CODE, -1);
            String msg = intent.getStringExtra(ThirdPay.RESULT_STR_MSG);
            // Unregistering on the first broadcast means only one result is acted on per launch.
            mLocalBroadcastManager.unregisterReceiver(mResultBroadcastReceiver);
            // WeChat response codes: 0 ok, -2 user cancel, -5 unsupported
            switch (code) {
                case 0:
                    setSuccessResult();
                    return;
                case -2:
                    setCancelResult();
                    return;
                case -5:
                    setErrorResult(PayErrorCode.ERROR_PAY_APP_TOO_OLD,getString(R.string.pay_sdk_pay_wx_api_not_support));
                    return;
                default:
                    // The broadcast's msg is passed through; if it is empty or null,
                    // setErrorResult substitutes the generic failure text.
                    setErrorResult(-1, msg);
                    return;
            }
        }
    }

}
