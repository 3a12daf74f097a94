/*
 * Requests province and city lists from the server. Each call builds a parameter set, posts it
 * through ApiUtils with the caller's tag and has the reply decoded into the given model class.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.CityListModel;
import com.dralania.org.api.model.ProvinceListModel;

public class CityApi {

    public static void getProvinceList(Context context, String callTag,
            IHttpResponse<ProvinceListModel> response){
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.GET_PROVINCE, callTag, params, ProvinceListModel.class, response);
    }

    public static void getCityListById(Context context, String callTag, int provinceId,
            IHttpResponse<CityListModel> response){
        IHttpParams params = HttpWorker.createHttpParams();
        // The province id goes out under the key "area_id", not under a name matching the Java
        // parameter, and it selects which province's cities come back.
        params.put("area_id", provinceId);
        ApiUtils.doPost(context, Constants.GET_CITY_BY_ID, callTag, params, CityListModel.class, response);
    }
}
