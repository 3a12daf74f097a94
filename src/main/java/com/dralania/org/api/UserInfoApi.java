/*
 * Static wrappers for login, user and organisation details, verification codes, password setting
 * and feedback. Each method builds its parameters, or passes null, and posts them with
 * ApiUtils.doPost to an endpoint from Constants. The reply is parsed into the model class given
 * beside the callback. The four login methods pass null as the token, while the rest take the
 * caller's token. No state is kept, so each call stands alone.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.CustomServiceDetailModel;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.api.model.MainInfoModel;
import com.dralania.org.api.model.MyPvModel;
import com.dralania.org.api.model.OrgDetailModel;
import com.dralania.org.api.model.RemarkNameModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.api.model.UserDetailModel;

public class UserInfoApi {

    /**
     * Sends mobile and password with a null token; newLogin adds countryCode and posts to a
     * different endpoint.
     */
    public static void login(Context context, String telephone, String passwd, IHttpResponse<LoginModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("password", passwd);
        ApiUtils.doPost(context, Constants.LOGIN_URL, null, params, LoginModel.class, callback);
    }

    public static void newLogin(Context context, String telephone, String passwd,String countryCode, IHttpResponse<LoginModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("password", passwd);
        params.put("countryCode",countryCode);
        ApiUtils.doPost(context, Constants.LOGIN_NEW_URL, null, params, LoginModel.class, callback);
    }

    /**
     * subLogin uses the key username, whereas newSubLogin uses userName; both post with a null
     * token and parse a SubLoginModel.
     */
    public static void subLogin(Context context, String username, String passwd, IHttpResponse<SubLoginModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("username", username);
        params.put("password", passwd);
        ApiUtils.doPost(context, Constants.SUB_LOGIN_URL, null, params, SubLoginModel.class, callback);
    }

    public static void newSubLogin(Context context, String username, String passwd, IHttpResponse<SubLoginModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("userName", username);
        params.put("password", passwd);
        ApiUtils.doPost(context, Constants.NEW_SUB_LOGIN_URL, null, params, SubLoginModel.class, callback);
    }

    /**
     * The user number goes under the key number and the type under user_type; getOrgDetail reuses
     * the key number for the organisation number.
     */
    public static void getUserDetail(Context context, String token, long user_number, int user_type,IHttpResponse<UserDetailModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("number", user_number);
        params.put("user_type", user_type);
        ApiUtils.doPost(context, Constants.USER_INFO_URL, token, params, UserDetailModel.class, callback);
    }

    public static void getCustomServiceDetail(Context context, String token, IHttpResponse<CustomServiceDetailModel> callback){
        // Posts only the token, with null params.
        ApiUtils.doPost(context, Constants.CUSTOM_SERVICE_DETAIL_URL, token, null, CustomServiceDetailModel.class, callback);
    }

    public static void getOrgDetail(Context context, String token, long org_number,IHttpResponse<OrgDetailModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("number", org_number);
        ApiUtils.doPost(context, Constants.ORGANIZATION_URL, token, params, OrgDetailModel.class, callback);
    }

    /**
     * Unlike getUserDetail, this call sends the user number under user_number; remark_name carries
     * the new note as given.
     */
    public static void updateUserNote(Context context, String token, long user_number, int user_type,String note,IHttpResponse<RemarkNameModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("remark_name", note);
        params.put("user_number", user_number);
        params.put("user_type",user_type);
        ApiUtils.doPost(context, Constants.CHANGE_USER_NOTE_URL, token, params, RemarkNameModel.class, callback);
    }

    public static void setOrgWelcomeMsg(Context context, String token, String msg,IHttpResponse<BooleanResultModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("msg", msg);
        ApiUtils.doPost(context, Constants.SET_WELCOME_MSG_URL, token, params, BooleanResultModel.class, callback);
    }

    public static void deleteUser(Context context, String token, long user_id,IHttpResponse<BooleanResultModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        // The long user_id is put directly under the key id, without conversion to text.
        params.put("id", user_id);
        ApiUtils.doPost(context, Constants.DEL_USER_URL, token, params, BooleanResultModel.class, callback);
    }

    /**
     * @ApiName:获取pv
     * @ApiMethod:POST
     */
    public static void getPv(Context context,String token,IHttpResponse<MyPvModel> callback){
        // Sends no parameters; getMainData works the same way with a different endpoint.
        ApiUtils.doPost(context,Constants.GET_PV,token,null,MyPvModel.class,callback);
    }

    public static void getVerificationCodeByCaptcha(Context context, String token, String telephone, String countryCode,
                                            int type,String captcha, IHttpResponse<BooleanResultModel> callback){
        // Uses the same keys as RegisterApi.getVerificationCodeByCaptcha, but posts to
        // FORGET_PWD_WITH_CAPTCHA and reads the reply as a BooleanResultModel.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("type", type);
        params.put("countryCode",countryCode);
        params.put("captcha",captcha);
        ApiUtils.doPost(context, Constants.FORGET_PWD_WITH_CAPTCHA, token, params, BooleanResultModel.class, callback);
    }

    /**
     * The caller supplies the country prefix here; getValidationCodeRegist posts to the same
     * GET_VALIDATION_CODE endpoint but fixes countryCode and adds flag.
     */
    public static void getValidationCode(Context context, String token, String telephone, String countryCode,int type, IHttpResponse<BooleanResultModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("type", type);
        params.put("countryCode",countryCode);
        ApiUtils.doPost(context, Constants.GET_VALIDATION_CODE, token, params, BooleanResultModel.class, callback);
    }

    public static void getValidationCodeRegist(Context context, String token, String telephone,int type,int flag,IHttpResponse<BooleanResultModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("type", type);
        // countryCode is put as the int 86 here but as a String in getValidationCode, so the same
        // key can carry either type depending on which method is called.
        params.put("countryCode",86);
        // flag is sent as text, e.g. 1 becomes "1", while type stays an int.
        params.put("flag",String.valueOf(flag));
        ApiUtils.doPost(context, Constants.GET_VALIDATION_CODE, token, params, BooleanResultModel.class, callback);
    }

    /**
     * 设置登录密码
     */
    public static void setLoginPassword(Context context, String token, String telephone,String password,String validationCode,IHttpResponse<BooleanResultModel> callback){
        // The validation code is sent as a String here, unlike the long code in
        // SettingApi.setOrgPayPassword.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("password",password);
        params.put("code",validationCode);
        params.put("mobile", telephone);
        params.put("countryCode",86);  //目前支持大陆
        ApiUtils.doPost(context, Constants.SET_LOGIN_PASSWORD, token, params, BooleanResultModel.class, callback);
    }

    /**
     * @ApiName:获取注册用户信息首页
     * @ApiMethod:POST
     */
    public static void getMainData(Context context,String token,IHttpResponse<MainInfoModel> callback){
        // Posts with null params, like getPv.
        ApiUtils.doPost(context,Constants.GET_MAIN_INFO,token,null,MainInfoModel.class,callback);
    }

    /**
     * @ApiName:提交意见建议反馈
     * @ApiMethod:POST
     */

    public static void setSendAdvise(Context context,String token,String contactInfo, String content, IHttpResponse<BooleanResultModel> callback){
        // Both fields are put as given; no check for empty content is made before posting.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("contactInfo",contactInfo);
        params.put("content",content);
        ApiUtils.doPost(context, Constants.SEND_ADVISE,token,params,BooleanResultModel.class,callback);
    }
}
