/*
 * Registers the device's push identity with the server, sends the logout request with the
 * im_token, and reports push statistics. setPushInfo and logout answer through the caller's
 * listener. pushStatistics supplies its own listener that only writes a debug log, so callers get
 * no result from it.
 */
package com.dralania.org.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.BaseResultModel;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;

public class PushApi {
    public static void setPushInfo(Context context,
                                   String token,
                                   String userId,
                                   String channelId,
                                   boolean isOnline,
                                   String pushChannel,
                                   IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("push_uid", userId);
        params.put("push_cid", channelId);
        // deploy_status and app_type are constant strings. Only develop_status depends on
        // isOnline: "2" when true and "1" when false.
        params.put("deploy_status", "2");
        if (isOnline) {
            params.put("develop_status", "2");
        } else {
            params.put("develop_status", "1");
        }
        // pushChannel is sent unchanged; pushStatistics sends it under the same push_channel key.
        params.put("push_channel", pushChannel);
        params.put("app_type", "4");
        ApiUtils.doPost(context, Constants.SET_PUSH_INFO, token, params, BooleanResultModel.class, listener);
    }

    public static void logout(Context context,
                                   String token,
                                   String im_token,
                                   IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // im_token is the only parameter; the caller's token is passed to doPost separately, as in
        // the other calls.
        params.put("im_token", im_token);
        ApiUtils.doPost(context, Constants.PUSH_LOGOUT, token, params, BooleanResultModel.class, listener);
    }

    public static void pushStatistics(Context context,
                                      String token,
                                      String type,
                                      String cc,
                                      String pushChannel) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("type", type);
        params.put("cc", cc);
        params.put("push_channel", pushChannel);
        // Both outcomes are only logged under the tag PushApi. A failure is not retried and is not
        // passed back to the caller.
        ApiUtils.doPost(context, Constants.PUSH_STATISTICS, token, params, BaseResultModel.class, new AbsHttpResponse<BaseResultModel>() {
            @Override
            public void onSuccess(@NonNull BaseResultModel baseResultModel, Object param) {
                Log.d("PushApi", "pushStatistics >> onSuccess()");
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                Log.d("PushApi", "pushStatistics >> onFailed()");
            }
        });
    }
}
