/*
 * Builds the requests for two confirmation groups. The class-time group covers the teacher list,
 * order list and detail, two ways to create a confirmation URL, and a status check. The money
 * group covers its own teacher list, a teacher's courses, URL creation, a status check and a
 * threshold. Every method passes the caller's token, sends snake-case keys and returns results
 * only through the listener given to ApiUtils.doPost.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.ConfirmMoneyCheckStatusModel;
import com.dralania.org.api.model.ConfirmMoneyThreshold;
import com.dralania.org.api.model.ConfirmTimeCheckStatusModel;
import com.dralania.org.api.model.ConfirmTimeOrderDetailModel;
import com.dralania.org.api.model.ConfirmTimeOrderListModel;
import com.dralania.org.api.model.ConfirmTimeTeacherListModel;
import com.dralania.org.api.model.CreateConfirmMoneyUrlModel;
import com.dralania.org.api.model.CreateConfirmTimeUrlModel;
import com.dralania.org.api.model.TeacherCourseListModel;

public class PurchaseApi {

    /**
     * Both teacher-list calls parse ConfirmTimeTeacherListModel and differ only in their endpoint
     * constant. Neither sends parameters.
     */
    public static void getConfirmMoneyTeacherList(Context context,
                                      String token,
                                      IHttpResponse<ConfirmTimeTeacherListModel> listener) {
        ApiUtils.doPost(context, Constants.GET_CONFIRM_MONEY_TEACHER_LIST, token, null, ConfirmTimeTeacherListModel.class, listener);
    }

    public static void getConfirmTimeTeacherList(Context context,
                                      String token,
                                      IHttpResponse<ConfirmTimeTeacherListModel> listener) {
        ApiUtils.doPost(context, Constants.GET_CONFIRM_TEACHER_LIST, token, null, ConfirmTimeTeacherListModel.class, listener);
    }

    public static void getConfirmTimeOrderList(Context context,
                                               String token,
                                               String teacherId,
                                               IHttpResponse<ConfirmTimeOrderListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The teacher id is a String here and is sent as teacher_user_id, the same key used by the
        // course list and money URL calls.
        params.put("teacher_user_id", teacherId);
        ApiUtils.doPost(context, Constants.GET_CONFIRM_ORDER_LIST, token, params, ConfirmTimeOrderListModel.class, listener);
    }

    public static void getConfirmTimeOrderDetail(Context context,
                                               String token,
                                               String purchase_id,
                                               IHttpResponse<ConfirmTimeOrderDetailModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // purchase_id is sent as the only parameter; the reply parses into
        // ConfirmTimeOrderDetailModel.
        params.put("purchase_id", purchase_id);
        ApiUtils.doPost(context, Constants.GET_CONFIRM_ORDER_DETAIL, token, params, ConfirmTimeOrderDetailModel.class, listener);
    }

    public static void createConfirmTimeOrderUrl(Context context,
                                               String token,
                                               String purchase_id,
                                               String sn,
                                               float money,
                                               IHttpResponse<CreateConfirmTimeUrlModel> listener) {
        // This method and createConfirmTimeTempUrl post to the same CREATE_CONFIRM_ORDER_QR
        // endpoint. This one sends a serial_number and sends money as a float under pay_money.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("purchase_id", purchase_id);
        params.put("serial_number", sn);
        params.put("pay_money", money);
        ApiUtils.doPost(context, Constants.CREATE_CONFIRM_ORDER_QR, token, params, CreateConfirmTimeUrlModel.class, listener);
    }

    public static void createConfirmTimeTempUrl(Context context,
                                                 String token,
                                                 String purchase_id,
                                                 double length,
                                                 double pay,
                                                 IHttpResponse<CreateConfirmTimeUrlModel> listener) {
        // This variant sends length in place of serial_number and sends pay as a double. For one
        // purchase, the server gets either a serial number or a length from a single call, never
        // both.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("purchase_id", purchase_id);
        params.put("length", length);
        params.put("pay_money", pay);
        ApiUtils.doPost(context, Constants.CREATE_CONFIRM_ORDER_QR, token, params, CreateConfirmTimeUrlModel.class, listener);
    }

    public static void checkStatus(Context context,
                                               String token,
                                               String url,
                                               IHttpResponse<ConfirmTimeCheckStatusModel> listener) {
        // The url string is the only parameter, and the reply parses into
        // ConfirmTimeCheckStatusModel; checkStatuses does the same against the money status
        // endpoint.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("url", url);
        ApiUtils.doPost(context, Constants.CONFIRM_CLASS_TIME_STATUS, token, params, ConfirmTimeCheckStatusModel.class, listener);
    }

    public static void createConfirmMoneyOrderUrl(Context context,
                                                  String token,
                                                  String teacherId,
                                                  String courseId,
                                                  String courseName,
                                                  String lessonWay,
                                                  float hours,
                                                  float money,
                                                  IHttpResponse<CreateConfirmMoneyUrlModel> listener) {
        // Six fields go out: teacher, course id and name, amount, hours and lesson way. hours and
        // money are floats, so a value such as 1.5 hours is passed as is.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("teacher_user_id", teacherId);
        params.put("course_id", courseId);
        params.put("course_name", courseName);
        params.put("pay_money", money);
        params.put("hours", hours);
        params.put("lesson_way", lessonWay);
        ApiUtils.doPost(context, Constants.CREATE_CONFIRM_MONEY_QR, token, params, CreateConfirmMoneyUrlModel.class, listener);
    }

    public static void getTeacherCourseList(Context context,
                                               String token,
                                               String teacherId,
                                               IHttpResponse<TeacherCourseListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Lists a teacher's courses by teacher_user_id, the same key getConfirmTimeOrderList uses.
        params.put("teacher_user_id", teacherId);
        ApiUtils.doPost(context, Constants.GET_TEACHER_COURSE_LIST, token, params, TeacherCourseListModel.class, listener);
    }

    public static void checkStatuses(Context context,
                                      String token,
                                      String url,
                                      IHttpResponse<ConfirmMoneyCheckStatusModel> listener) {
        // Mirrors checkStatus, but posts to CONFIRM_CLASS_MONEY_STATUS and parses
        // ConfirmMoneyCheckStatusModel.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("url", url);
        ApiUtils.doPost(context, Constants.CONFIRM_CLASS_MONEY_STATUS, token, params, ConfirmMoneyCheckStatusModel.class, listener);
    }

    public static void getCheckMoneyThreshold(Context context,
                                     String token,
                                     IHttpResponse<ConfirmMoneyThreshold> listener) {
        // No parameters are sent, and the threshold comes back in ConfirmMoneyThreshold.
        ApiUtils.doPost(context, Constants.CONFIRM_MONEY_THRESHOLD, token, null, ConfirmMoneyThreshold.class, listener);
    }

}
