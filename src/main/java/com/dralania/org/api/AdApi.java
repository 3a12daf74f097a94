/*
 * Static helpers that post to the ad, fee and KaiPing endpoints through ApiUtils.doPost with a
 * token supplied by the caller, handing each parsed model to its listener.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.AdInfoModel;
import com.dralania.org.api.model.FeeInfoModel;
import com.dralania.org.api.model.KaiPingModel;

public class AdApi {
    // 获取广告资源位信息
    public static void getAdInfo(Context context, final String token, String cookie, final IHttpResponse<AdInfoModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();

        params.put("cookie", cookie);
        // The ad position is always Constants.AD_INDEX; only the cookie varies from call to call.
        params.put("ad_pos", Constants.AD_INDEX); //广告资源

        ApiUtils.doPost(context, Constants.GET_AD_INFO, token, params, AdInfoModel.class, listener);
    }

    public static void getFeeInfo(Context context, final String token, final IHttpResponse<FeeInfoModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.GET_FEE_INFO, token, params, FeeInfoModel.class, listener);
    }
    
    public static void getKaiPingAd(Context context, final String token, final IHttpResponse<KaiPingModel> listener) {
        // Sends no parameter object at all, where getFeeInfo sends an empty one.
        ApiUtils.doPost(context, Constants.GET_KAI_PING, token, null, KaiPingModel.class, listener);
    }
}
