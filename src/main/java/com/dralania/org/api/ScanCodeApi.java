/*
 * Static wrappers for the scan-code requests. Each method builds a parameter set, adds at most one
 * value, and posts it through ApiUtils.doPost. The token comes from
 * App.getInstance().getUserToken(), read at each call, so callers pass no token and each request
 * uses whatever token App holds at that moment. No state is kept between calls.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.api.model.EmptyModel;
import com.dralania.org.api.model.ScanValidateModel;

public class ScanCodeApi {
    /**
     * The scanned text is sent under the key value, and the reply is parsed as a
     * ScanValidateModel.
     */
    public static void scanValidate(Context context, String desc, IHttpResponse<ScanValidateModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("value", desc);
        ApiUtils.doPost(context, Constants.SCAN_RESULT_VALIDATE, App.getInstance().getUserToken(), params, ScanValidateModel.class, callback);
    }

    public static void scanLogin(Context context, String value, IHttpResponse<EmptyModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("scanUuid", value);
        ApiUtils.doPost(context, Constants.SCAN_LOGIN_VALIDATE, App.getInstance().getUserToken(), params, EmptyModel.class, callback);
    }

    /**
     * Sends an empty parameter set, so only the token and endpoint make up the request;
     * cancleLogin differs only in its endpoint.
     */
    public static void confirmLogin(Context context, IHttpResponse<EmptyModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.SCAN_LOGIN_CONFIRM, App.getInstance().getUserToken(), params, EmptyModel.class, callback);
    }

    public static void cancleLogin(Context context, IHttpResponse<EmptyModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.SCAN_LOGIN_CANCEL, App.getInstance().getUserToken(), params, EmptyModel.class, callback);
    }
}
