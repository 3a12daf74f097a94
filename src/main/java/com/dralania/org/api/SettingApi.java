/*
 * Static wrappers for organisation settings requests: chat permission, contact numbers, SMS codes,
 * pay password, the opportunity phone and the message-send configuration. Each method fills a
 * parameter set, or passes null, and hands it to ApiUtils.doPost with the caller's token, a
 * Constants endpoint and the reply model class. Nothing is stored between calls. Several calls
 * share a reply model, such as the get and set of the chat status. getOrgTelephone and
 * setOrgTelephone share one endpoint and are told apart by mobileOptType.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.Has400Model;
import com.dralania.org.api.model.OrgPermitChatModel;
import com.dralania.org.api.model.OrgTelephoneModel;
import com.dralania.org.api.model.RecommendStudentPhoneModel;

public class SettingApi {

    public static void getPermitChatStatus(Context context, String token, IHttpResponse<OrgPermitChatModel> callback) {
        // Passes null for params rather than an empty set, so only the token is sent.
        ApiUtils.doPost(context, Constants.GET_PERMIT_CHAT, token, null, OrgPermitChatModel.class, callback);
    }

    public static void setPermitChatStatus(Context context, String token, int org_permit, IHttpResponse<OrgPermitChatModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        // org_permit is sent as the raw int with no range check here, so the caller must supply a
        // value the server accepts.
        params.put("org_permit", org_permit);
        ApiUtils.doPost(context, Constants.SET_PERMIT_CHAT, token, params, OrgPermitChatModel.class, callback);
    }

    public static void getOrgTelephone(Context context, String token, IHttpResponse<OrgTelephoneModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        // getOrgTelephone sends mobileOptType 1 with no number, while setOrgTelephone sends 2 with
        // the number, both to OPTION_ORG_TELEPHONE; that field is all that tells the two requests
        // apart.
        params.put("mobileOptType", 1);
        ApiUtils.doPost(context, Constants.OPTION_ORG_TELEPHONE, token, params, OrgTelephoneModel.class, callback);
    }

    public static void setOrgTelephone(Context context, String token, String telephone, IHttpResponse<OrgTelephoneModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("mobileOptType", 2);
        ApiUtils.doPost(context, Constants.OPTION_ORG_TELEPHONE, token, params, OrgTelephoneModel.class, callback);
    }

    public static void getOrgSmsValidationCode(Context context, String token, String telephone, IHttpResponse<BooleanResultModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        // verify_type, code_type and country_code are fixed values, so only the mobile number
        // varies, and no other prefix can be requested through this method.
        params.put("verify_type", 3);
        params.put("code_type", 1);
        params.put("country_code",86);
        params.put("mobile", telephone);
        ApiUtils.doPost(context, Constants.GET_SMS_CODE, token, params, BooleanResultModel.class, callback);
    }

    public static void setOrgPayPassword(Context context, String token, String telephone, long code, String new_pwd, String confirm_pwd, IHttpResponse<BooleanResultModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("code", code);
        params.put("new_pwd", new_pwd);
        // Both password fields are sent as given with no comparison made here; country_code is
        // fixed, as in getOrgSmsValidationCode.
        params.put("confirm_pwd", confirm_pwd);
        params.put("country_code",86);
        ApiUtils.doPost(context, Constants.SET_ORG_PAY_PASSWORD, token, params, BooleanResultModel.class, callback);
    }

    public static void update400(Context context, String token, String vir400, IHttpResponse<OrgTelephoneModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The vir400 argument goes under the key mobile, the same key setOrgTelephone uses, but to
        // the UPDATE_400 endpoint.
        params.put("mobile", vir400);
        ApiUtils.doPost(context, Constants.UPDATE_400, token, params, OrgTelephoneModel.class, callback);
    }

    public static void getOpportUnityphone(Context context,String token,IHttpResponse<RecommendStudentPhoneModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        // Sends an empty parameter set; getMsgSendConfig does the same and also parses its reply
        // into RecommendStudentPhoneModel.
        ApiUtils.doPost(context, Constants.GET_OPPORTUNIYY_PHONE, token, params, RecommendStudentPhoneModel.class, callback);
    }
    
    public static void updateOpportUnityphone(Context context,String token,String vir400,IHttpResponse<RecommendStudentPhoneModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        // The new number goes under the generic key value, as msgSendConfig does with its status
        // string.
        params.put("value", vir400);
        ApiUtils.doPost(context, Constants.UPDATE_OPPORTUNIYY_PHONE, token, params, RecommendStudentPhoneModel.class, callback);
    }
    
    public static void getMsgSendConfig(Context context,String token,IHttpResponse<RecommendStudentPhoneModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.GET_MSG_SEND_CONFIG, token, params, RecommendStudentPhoneModel.class, callback);
    }
    
    public static void msgSendConfig(Context context,String token,String statue,IHttpResponse<BooleanResultModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("value", statue);
        ApiUtils.doPost(context, Constants.MSG_SEND_CONFIG, token, params, BooleanResultModel.class, callback);
    }
    
    public static void has400(Context context,String token,IHttpResponse<Has400Model> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.HAS_400, token, params, Has400Model.class, callback);
    }


}
