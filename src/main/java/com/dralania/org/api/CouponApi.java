/*
 * Lists, creates and reads coupons. Both public list calls funnel into one private method and
 * differ only in the status code. Listing uses the ApiUtils.doPost overload that also takes the
 * page number. Creation formats its dates with TimeUtils and posts them, while a detail lookup is
 * a GET on a URL built from the coupon id.
 */
package com.dralania.org.api;

import android.content.Context;

import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.CouponDetailModel;
import com.dralania.org.api.model.CouponInfoModel;
import com.dralania.org.api.model.CouponListModel;

import java.util.Date;

public class CouponApi {

    public static void getAllCouponList(Context context, String callTag, int page, IHttpResponse<CouponListModel> response) {
        // Status -1 requests coupons of every status.
        getCouponList(context, callTag, -1, page, response);
    }

    public static void getAvailableCouponList(Context context, String callTag, int page, IHttpResponse<CouponListModel> response) {
        // Status 0 narrows the list to available coupons.
        getCouponList(context, callTag, 0, page, response);
    }

    private static void getCouponList(Context context, String callTag, int status, int page, IHttpResponse<CouponListModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("status", status);
        params.put("next_cursor", page);
        // page is both sent as "next_cursor" and passed to doPost as a separate argument.
        ApiUtils.doPost(context, Constants.GET_COUPON_LIST, callTag, params, page, CouponListModel.class, response);
    }

    public static void addCoupon(Context context, String callTag, double money, int count, double condition, Date startTime, Date endTime, IHttpResponse<CouponInfoModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("value", money);
        params.put("totalCount", count);
        // Any threshold of zero or less is sent as -1. For example, 0 and -5 both become -1, while
        // 50.0 stays 50.0.
        params.put("requireVal", condition <= 0 ? -1 : condition);
        params.put("effectTime", TimeUtils.formatTime3(startTime));
        params.put("expireTime", TimeUtils.formatTime3(endTime));
        // maxRecvCount is always 1; callers of addCoupon have no way to change it.
        params.put("maxRecvCount", 1);
        ApiUtils.doPost(context, Constants.ADD_COUPON, callTag, params, CouponInfoModel.class, response);
    }

    public static void getCouponDetail(Context context, String callTag, long id, IHttpResponse<CouponDetailModel> response) {
        String baseUrl = Constants.gotoCouponDetail(id);
        // No parameters are sent; the coupon id is built into the URL by
        // Constants.gotoCouponDetail.
        ApiUtils.doGet(context, baseUrl, callTag, null, CouponDetailModel.class, response);
    }
}
