/*
 * Static wrappers for the recommended-student endpoints: the pending detail, a paged list,
 * accepting or refusing a dispatch, and requesting a phone call. Every call posts the caller's
 * token through ApiUtils.doPost, and every parameter is put as a string.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.RecommendStudentARModel;
import com.dralania.org.api.model.RecommendStudentListModel;
import com.dralania.org.api.model.RecommendStudentPendingModel;
import com.dralania.org.api.model.ThirdCallModel;

public class BusinessApi {
    public static void getRecommendStudentDetail(Context context, String token, IHttpResponse<RecommendStudentPendingModel> listener) {
        ApiUtils.doPost(context, Constants.GET_RECOMMEND_STUDENT_DETAIL, token, null, RecommendStudentPendingModel.class, listener);
    }

    public static void getRecommendSutdentList(Context context, String token, int page, IHttpResponse<RecommendStudentListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The page number is sent as its decimal string, so page 2 becomes "2".
        params.put("page", String.valueOf(page));

        ApiUtils.doPost(context, Constants.GET_RECOMMEND_STUDENT_LIST, token, params, RecommendStudentListModel.class, listener);
    }

    //接受待接受的推荐学员
    public static void acceptRecommendStudent(Context context, String token, long dispatchId, IHttpResponse<RecommendStudentARModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The dispatch id alone identifies which recommendation is accepted.
        params.put("dispatch_id", String.valueOf(dispatchId));
        ApiUtils.doPost(context, Constants.SET_ACCEPT_STUDENT, token, params, RecommendStudentARModel.class, listener);
    }

    //拒绝待接受的推荐学员
    public static void refuseRecommendStudent(Context context, String token, long dispatchId, int opType, IHttpResponse<RecommendStudentARModel> listener) {
        // Only dispatch_id is sent, to SET_REFUSE_STUDENT.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("dispatch_id", String.valueOf(dispatchId));
        ApiUtils.doPost(context, Constants.SET_REFUSE_STUDENT, token, params, RecommendStudentARModel.class, listener);
    }

    //拒绝待接受的推荐学员
    public static void refuseTimeOutRecommendStudent(Context context, String token, long dispatchId, int opType, IHttpResponse<RecommendStudentARModel> listener) {
        // Posts to the same endpoint with the same single parameter as refuseRecommendStudent.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("dispatch_id", String.valueOf(dispatchId));
        ApiUtils.doPost(context, Constants.SET_REFUSE_STUDENT, token, params, RecommendStudentARModel.class, listener);
    }

    public static void getPhoneCall(Context context, String token, String call, long dispatchId, IHttpResponse<ThirdCallModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // String.valueOf returns the call string unchanged, or the text "null" when it is null.
        params.put("useMobile", String.valueOf(call));
        params.put("dispatch_id", String.valueOf(dispatchId));
        ApiUtils.doPost(context, Constants.GET_PHONE_CALL, token, params, ThirdCallModel.class, listener);
    }

    public static void getPhoneCall2(Context context, String token, String call, String key, IHttpResponse<ThirdCallModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // key is the only parameter, posted to GET_PHONE_CALL_NEW.
        params.put("key", key);
        ApiUtils.doPost(context, Constants.GET_PHONE_CALL_NEW, token, params, ThirdCallModel.class, listener);
    }
}
