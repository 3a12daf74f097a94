/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (not served by Maven Central). WeChat cannot be
 * reached here: a pay request is answered, on the main thread, with the pay SDK's result
 * broadcast (local broadcast "com.baijiahulian.pay.wxpay", "code" -2 = cancelled by the user), as
 * the app's WeChat result activity would send it; "code" 0 (paid) only when a test has called
 * setPaid(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static final String ACTION_PAY_RESULT = "com.baijiahulian.pay.wxpay";
    private static final int CODE_OK = 0;
    private static final int CODE_USER_CANCEL = -2;

    private static boolean sPaid;

    /** For tests only: makes a pay request answer "paid". */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    private static class Api implements IWXAPI {
        private final Context mContext;

        Api(Context context) {
            mContext = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here, while the SDK checks whether WeChat is installed on the device.
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // Always true here, while the SDK checks the API level of the installed WeChat.
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            final Intent result = new Intent(ACTION_PAY_RESULT);
            result.putExtra("code", sPaid ? CODE_OK : CODE_USER_CANCEL);
            result.putExtra("msg", sPaid ? "" : "用户取消");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(result);
                }
            });
            return true;
        }
    }
}
