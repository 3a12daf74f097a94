/*
 * Wraps the pay-auth endpoints: login, sending and checking an SMS code, and setting the pay
 * password. Each method fills request params and sends them through `ApiUtils` to a URL from
 * `Constants`. Login also stores the mobile and the pay token globally before the caller hears
 * back.
 */
package com.baijiahulian.pay.sdk.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baijiahulian.pay.sdk.api.model.BooleanResultModel;
import com.baijiahulian.pay.sdk.api.model.LoginModel;
import com.baijiahulian.pay.sdk.api.model.SendVerifySmsModel;
import com.baijiahulian.pay.sdk.api.utils.ApiUtils;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.dralania.common.network.IHttpParams;
import com.baijiahulian.pay.sdk.api.utils.IHttpResponse;

public class AuthApi {
    /**
     * Sends the app token and app type from `Constants`. The wrapper lets a null listener pass,
     * while still saving the session.
     */
    public static void login(Context context, int what, final IHttpResponse<LoginModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("third_token", Constants.APP_TOKEN);
        params.put("app_type", Constants.APP_TYPE);
        ApiUtils.doNetRequest(context, Constants.API_LOGIN, params, what, LoginModel.class, new IHttpResponse<LoginModel>() {
            @Override
            public void onSuccess(@NonNull LoginModel loginModel, int what) {
                // Stores the session before forwarding, so the caller's `onSuccess` already sees
                // `PAY_MOBILE` and the token.
                Constants.PAY_MOBILE = loginModel.data.mobile;
                // Subtracts 30 from `expire_time`, floors it at 0 and multiplies by 1000; e.g.
                // 3600 gives 3,570,000, and 20 gives 0.
                Constants.savePayToken(loginModel.data.token, Math.max(0, (loginModel.data.expire_time - 30)) * 1000);
                if (listener != null) {
                    listener.onSuccess(loginModel, what);
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, int what) {
                if (listener != null) {
                    listener.onFailed(error, what);
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {
                if (listener != null) {
                    listener.onProgress(donebytes, totalbytes);
                }
            }
        });
    }

    public static void sendVerifySms(Context context, int what, final IHttpResponse<SendVerifySmsModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        SendVerifySmsModel sendVerifySmsModel = new SendVerifySmsModel();
        sendVerifySmsModel.code = 0;
        sendVerifySmsModel.data = "1234";
        // Sends only the base params from `createHttpParams`; the parsed `SendVerifySmsModel` goes
        // straight to the listener.
        ApiUtils.doRequest(context, Constants.API_SEND_VERIFY_SMS, params, what, SendVerifySmsModel.class, listener);
    }

    public static void verifySmsCode(Context context, String code, int what, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        // The user-entered code goes under `sms_code`, the same key `setPayPwd` uses.
        params.put("sms_code", code);
        BooleanResultModel res = new BooleanResultModel();
        res.code = 0;
        ApiUtils.doRequest(context, Constants.API_VERIFY_SMS, params, what, BooleanResultModel.class, listener);
    }

    public static void setPayPwd(Context context, String code, String pwd, int what, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("sms_code", code);
        // The new password travels together with the SMS code in one request.
        params.put("pay_password", pwd);
        BooleanResultModel res = new BooleanResultModel();
        res.code = 0;
        ApiUtils.doRequest(context, Constants.API_SET_PAY_PWD, params, what, BooleanResultModel.class, listener);
    }
}
