/*
 * Wraps the student-acquisition endpoints as static calls. Each call builds an IHttpParams set,
 * posts it with the caller's token through ApiUtils.doPost, and hands the parsed model to the
 * caller's listener. No state is shared between calls, so the methods can be called in any order.
 * A parameter is optional only where a blank-string guard drops it.
 */
package com.dralania.org.api;

import android.content.Context;
import android.text.TextUtils;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.CheckGetStudentAuthModel;
import com.dralania.org.api.model.GetStudentListModel;

public class GetStudentApi {
    public static void checkGetStudentAuth(final Context context, String token, final IHttpResponse<CheckGetStudentAuthModel> listener) {
        // Sends no parameters; the token alone goes with the request, and the reply is parsed as
        // CheckGetStudentAuthModel.
        ApiUtils.doPost(context, Constants.CHECK_GET_STUDENT_AUTH, token, null, CheckGetStudentAuthModel.class, listener);
    }

    public static void getStudentOrderList(final Context context, String token, int type, int pageNum, final IHttpResponse<GetStudentListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("next_cursor", pageNum);
        params.put("type", type);
        // pageNum is sent as next_cursor and is also given to the paged doPost overload as its
        // extra argument, so each page request uses the same value in both places.
        ApiUtils.doPost(context, Constants.GET_STUDENT_ORDER_LIST, token, params, pageNum, GetStudentListModel.class, listener);
    }

    public static void getStudentOrder(final Context context, String token, long orderId, long teacherId, final IHttpResponse<CheckGetStudentAuthModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // orderId goes out under the key purchaseId. The reply reuses CheckGetStudentAuthModel
        // rather than an order-specific type.
        params.put("purchaseId", orderId);
        params.put("teacherId", teacherId);
        ApiUtils.doPost(context, Constants.GET_STUDENT_ORDER, token, params, CheckGetStudentAuthModel.class, listener);
    }

    public static void getStudentPush(final Context context, String token, final IHttpResponse<CheckGetStudentAuthModel> listener) {
        ApiUtils.doPost(context, Constants.GET_STUDENT_PUSH, token, null, CheckGetStudentAuthModel.class, listener);
    }

    public static void setStudentPush(final Context context, String token, boolean ifReceive, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // ifReceive is posted as the push flag whether it is true or false, so the call can switch
        // the setting either way.
        params.put("push", ifReceive);
        ApiUtils.doPost(context, Constants.SET_GET_STUDENT_PUSH, token, params, BooleanResultModel.class, listener);
    }

    public static void sendMsg(final Context context, String token, long purchaseId, long teacherId, String text, String voiceUrl, int voiceLen, long storageId, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // purchaseId and teacherId are always sent, whatever content follows.
        params.put("purchaseId", purchaseId);
        params.put("teacherId", teacherId);
        // text is omitted when null or empty, so a voice-only message carries no text key.
        if (!TextUtils.isEmpty(text))
            params.put("text", text);
        // voiceLen and storageId are sent only together with a non-empty voiceUrl. When both text
        // and voiceUrl are empty, the request carries just the two ids.
        if (!TextUtils.isEmpty(voiceUrl)) {
            params.put("voiceUrl", voiceUrl);
            params.put("voiceLen", voiceLen);
            params.put("storageId", storageId);
        }
        ApiUtils.doPost(context, Constants.GET_STUDENT_SEND_MSG, token, params, BooleanResultModel.class, listener);
    }

    public static void feedBack(final Context context, String token, long orderId, long teacherId, int reason, String text, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // orderId is sent as purchaseId. reason is always included, while the free text is added
        // only when non-empty.
        params.put("purchaseId", orderId);
        params.put("teacherId", teacherId);
        params.put("reason", reason);
        if (!TextUtils.isEmpty(text))
            params.put("text", text);
        ApiUtils.doPost(context, Constants.GET_STUDENT_FEED_BACK, token, params, BooleanResultModel.class, listener);
    }
}
