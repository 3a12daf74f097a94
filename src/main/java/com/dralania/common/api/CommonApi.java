/*
 * Wraps shared endpoints (geocoding, location info, area lists, course list, card info and file
 * upload) as static calls that build params and send them through ApiUtils. The POST calls pass
 * mFilter, which runs after the global URL filters and removes auth_token from params; upload has
 * no per-call filter. URLs are read from Constants, so Constants.initUrl must run first. Otherwise
 * the URL is null, and unless a global filter rewrites it, the request fails with code 850.
 */
package com.dralania.common.api;

import android.content.Context;
import android.util.Log;

import com.dralania.common.api.model.CardInfoModel;
import com.dralania.common.api.model.CityListModel;
import com.dralania.common.api.model.CourseListModel;
import com.dralania.common.api.model.GeoCoderResultModel;
import com.dralania.common.api.model.GeoInfoResultModel;
import com.dralania.common.api.model.UploadModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonApi {
    private final static String TAG=CommonApi.class.getSimpleName();

    // Strips the auth token from the request params.
    private static final ApiUtils.UrlFilter mFilter = new ApiUtils.UrlFilter() {
        @Override
        public String filter(String url, String token, IHttpParams params) {
            // Because this runs after the global filters, any auth_token entry present at that
            // point is removed, whether the caller or a global filter set it.
            params.remove("auth_token");
            return url;
        }
    };

    public static void geoCoder(Context context, String token, String address, IHttpResponse<GeoCoderResultModel> listener){
        IHttpParams params= HttpWorker.createHttpParams();
        params.put("address", address);
        ApiUtils.doPost(context, Constants.GEO_CODER, token, params, GeoCoderResultModel.class, listener,mFilter);
    }

    public static void geoInfo(Context context, String token, double lat, double lng, IHttpResponse<GeoInfoResultModel> listener){
        IHttpParams params= HttpWorker.createHttpParams();
        params.put("lat", lat);
        params.put("lng", lng);
        ApiUtils.doPost(context, Constants.GEO_INFO, token, params, GeoInfoResultModel.class, listener,mFilter);
    }

    /**
     * Uses the same endpoint as getCityList and getRegionList, but sends neither level nor p_id.
     */
    public static void getProvinceList(Context context, String token, IHttpResponse<CityListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.GET_CITY_LIST, token, params, CityListModel.class, listener,mFilter);
    }

    public static void getCityList(Context context, String token,String level,long pid, IHttpResponse<CityListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("level", level);
        params.put("p_id", pid);

        ApiUtils.doPost(context, Constants.GET_CITY_LIST, token, params, CityListModel.class, listener,mFilter);
    }

    /**
     * Builds exactly the same request as getCityList.
     */
    public static void getRegionList(Context context, String token,String level,long pid, IHttpResponse<CityListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("level", level);
        params.put("p_id", pid);
        ApiUtils.doPost(context, Constants.GET_CITY_LIST, token, params, CityListModel.class, listener,mFilter);
    }

    public static void getCourseList(Context context, String token, IHttpResponse<CourseListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();

        ApiUtils.doPost(context, Constants.COURSE_LIST_URL, token, params, CourseListModel.class, listener,mFilter);
    }

    public static void getCardInfo(Context context, String token, String url, IHttpResponse<CardInfoModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        try {
            // The URL is percent-encoded into params; if the charset were rejected, the url param
            // would be left out and the request still sent.
            params.put("url", URLEncoder.encode(url, "UTF8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,"encode url error, e:"+e.getLocalizedMessage()+" url:"+url);
        }

        ApiUtils.doPost(context, Constants.GET_CARD_INFO, token, params, CardInfoModel.class, listener,mFilter);
    }

    public static void upload(Context context, String token, long number, boolean isImg,boolean watermark, String path, IHttpResponse<UploadModel> listener) {
        // number, type and watermark are sent alongside the file in upload-type params.
        IHttpParams params = HttpWorker.createHttpParams(HttpWorker.TYPE_UPLOAD);
        params.put("number", number);
        params.put("type",isImg?"image":"file");
        params.put("watermark",watermark);

        // Every image is labeled image/jpeg whatever its real format, and anything else as a
        // generic binary stream; no custom file name is given.
        String s = isImg ? "image/jpeg" : "application/octet-stream";
        ApiUtils.upload(context, Constants.UPLOAD_FILE, token, new File(path), s, null, params, UploadModel.class, listener);
    }
}
