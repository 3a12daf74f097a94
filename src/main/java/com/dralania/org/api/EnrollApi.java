/*
 * Handles an organisation's enrollment workflow: listing courses open for enrollment, saving and
 * reading an enrollment form, listing records, and managing the bill and payment. Once a form
 * exists, most calls identify it by a string sent as "signupPurchaseId", but deleteEnrollBill
 * sends that kind of value as "id". Every method posts through ApiUtils with the caller tag. List
 * and bill replies decode into the enrollment models, and several bill actions return only a
 * BooleanResultModel.
 */
package com.dralania.org.api;

import android.content.Context;
import android.text.TextUtils;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.OrgEnrollBillModel;
import com.dralania.org.api.model.OrgEnrollChargeModel;
import com.dralania.org.api.model.OrgEnrollRecordModel;
import com.dralania.org.api.model.OrgEnrollTableModel;

public class EnrollApi {

    public static void getOrgEnrollCourses(Context context, final String callTag, final int type, final String key,
                                           final IHttpResponse<OrgEnrollTableModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The screen's type is mapped through Constants.CourseStatus.getStatus before sending, so
        // callers pass their own type code, not the server value.
        params.put("isAll", Constants.CourseStatus.getStatus(type));
        // A null or empty key leaves the search filter out entirely.
        if(!TextUtils.isEmpty(key)){
        	params.put("key", key);
        }
        ApiUtils.doPost(context, Constants.GET_ORG_COURSES, callTag, params, OrgEnrollTableModel.class, response);
    }

    public static void setEnrollTable(Context context, final String callTag, final String studentName, final String telephone,
                                      final String tableID, final String countPrice, final String coursInfos,
                                      final IHttpResponse<OrgEnrollTableModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("studentName", studentName);
        params.put("studentMobile", telephone);

        // The if has no braces, so it guards only the next line. An empty tableID omits
        // signupPurchaseId from the request, while the name, mobile, price and course fields are
        // always sent.
        if(!TextUtils.isEmpty(tableID))
        params.put("signupPurchaseId", tableID);

        // Price and course details arrive as preformatted strings and are sent unchanged.
        // coursInfos goes out under "courseInfos".
        params.put("totalPrice", countPrice);
        params.put("courseInfos", coursInfos);
        ApiUtils.doPost(context, Constants.SET_ENROLL_TABLE, callTag, params, OrgEnrollTableModel.class, response);
    }

    public static void getEnrollTable(Context context, final String callTag, final String tradeNo , final IHttpResponse<OrgEnrollTableModel> response){
        IHttpParams params = HttpWorker.createHttpParams();
        // The trade number from the caller is sent as "signupPurchaseId" to load that enrollment
        // form.
        params.put("signupPurchaseId", tradeNo);
        ApiUtils.doPost(context, Constants.GET_ENROLL_TABLE, callTag, params, OrgEnrollTableModel.class, response);
    }

    public static void getEnrollRecord(Context context, final String callTag, final int type, final int page, final String key, IHttpResponse<OrgEnrollRecordModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("type", type);
        params.put("next_cursor", page);
        if(!TextUtils.isEmpty(key)){
            params.put("key", key);
        }
        // page is sent as "next_cursor" and is also passed to the doPost overload that takes the
        // page, the same as in coupon listing.
        ApiUtils.doPost(context, Constants.GET_ENROLL_RECORD, callTag, params, page, OrgEnrollRecordModel.class, response);
    }

    public static void getEnrollChargeH5Url(Context context, final String callTag, final IHttpResponse<OrgEnrollChargeModel> response) {
        // No parameters are sent; the charge page URL is requested with the caller tag alone.
        ApiUtils.doPost(context, Constants.GET_ENROLL_CHARGE_URL, callTag, null, OrgEnrollChargeModel.class, response);
    }

    public static void getEnrollBill(Context context, final String callTag, final String tradeNo , final IHttpResponse<OrgEnrollBillModel> response){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("signupPurchaseId", tradeNo);
        // The bill is read by the same purchase id used for the form, so one id links the form,
        // its bill and its payments.
        ApiUtils.doPost(context, Constants.GET_ENROLL_BILL, callTag, params, OrgEnrollBillModel.class, response);
    }

    public static void setEnrollBill(Context context, final String callTag, final String tradeNo , final String storageId, final String remark, final IHttpResponse<BooleanResultModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("signupPurchaseId", tradeNo);
        // storageId is sent under the plural key "storageIds" as a single string, and remark is
        // sent even when null.
        params.put("storageIds", storageId);
        params.put("remark", remark);
        ApiUtils.doPost(context, Constants.SET_ENROLL_BILL, callTag, params, BooleanResultModel.class, response);
    }

    public static void deleteEnrollBill(Context context, final String callTag, final String tradeNo, final IHttpResponse<BooleanResultModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The purchase id goes out under "id" here, not "signupPurchaseId" as in the other bill
        // calls.
        params.put("id", tradeNo);
        ApiUtils.doPost(context, Constants.DELETE_ENROLL_BILL, callTag, params, BooleanResultModel.class, response);
    }

    /**
     * 现金支付
     */
    public static void chargeByCash(Context context, final String callTag, final String tradeNo, final IHttpResponse<OrgEnrollTableModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("signupPurchaseId", tradeNo);
        // Cash payment replies with the enrollment form model, while online payment returns only a
        // boolean result.
        ApiUtils.doPost(context, Constants.CHARGE_BY_CASH, callTag, params, OrgEnrollTableModel.class, response);
    }

    /**
     * 在线支付
     */
    public static void chargeByOnline(Context context, final String callTag, final String mobile, final String tradeNo, final IHttpResponse<BooleanResultModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("signupPurchaseId", tradeNo);
        // The mobile number is sent alongside the purchase id, and the outcome decodes into
        // BooleanResultModel.
        params.put("mobile", mobile);
        ApiUtils.doPost(context, Constants.CHARGE_BY_ONLINE, callTag, params, BooleanResultModel.class, response);
    }
}
