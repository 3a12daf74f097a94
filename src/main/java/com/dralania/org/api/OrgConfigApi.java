/*
 * Posts the organization setup requests: sign-in, reading and saving the initial task data, paging
 * integration detail, and inviting a teacher. Each call forwards the caller's token to
 * ApiUtils.doPost with its own endpoint constant and result model.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.IntegrationModel;
import com.dralania.org.api.model.OrgInitTaskModel;

public class OrgConfigApi {
    public static void signIn(Context context, String token, IHttpResponse<BooleanResultModel> listener) {
        // Sign-in sends no parameters, and the outcome arrives as a BooleanResultModel.
        ApiUtils.doPost(context, Constants.ORG_SIGN_IN, token, null, BooleanResultModel.class, listener);
    }

    public static void getInitTaskMsg(Context context, String token, IHttpResponse<OrgInitTaskModel> listener) {
        ApiUtils.doPost(context, Constants.GET_ORG_INIT_TASK, token, null, OrgInitTaskModel.class, listener);
    }

    public static void setInitTaskMsg(Context context, String token, long logoStorageId, String desc, String tag,
                                      IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // desc and tag are sent under the keys jianJie and biaoQian. The logo is referenced by its
        // storage id; this call carries no image data.
        params.put("logoStorageId", logoStorageId);
        params.put("jianJie", desc);
        params.put("biaoQian", tag);
        ApiUtils.doPost(context, Constants.SET_ORG_INIT_TASK, token, params, BooleanResultModel.class, listener);
    }

    public static void getIntegrationDetail(Context context, String token, int next_cursor, IHttpResponse<IntegrationModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("next_cursor", next_cursor);
        // next_cursor is both sent as a parameter and passed to the doPost overload with an extra
        // argument.
        ApiUtils.doPost(context, Constants.ORG_INTEGRATION_DETAIL, token, params, next_cursor, IntegrationModel.class, listener);
    }

    /**
     * 运营玩法邀请老师
     */
    public static void inviteTeacher(Context context, String token, String name, String mobile, IHttpResponse<BooleanResultModel> listemer){
        // The country code is fixed at 86 for every invitation; only name and mobile come from the
        // caller.
        int countryCode = 86;
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("countryCode", countryCode);
        ApiUtils.doPost(context, Constants.INVITE_TEACHER, token, params, BooleanResultModel.class, listemer);
    }
}
