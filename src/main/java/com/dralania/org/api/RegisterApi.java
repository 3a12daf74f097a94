/*
 * Static wrappers for the registration and organisation-setup requests. Each method builds a
 * parameter set with HttpWorker.createHttpParams and fills it with the caller's arguments under
 * the server's key names. It then passes the set to ApiUtils.doPost together with the caller's
 * token, an endpoint from Constants and the model class matching the callback's type. The class
 * keeps no state, so each call is independent, and any order between them, such as requesting an
 * SMS code before confirming it, is left to the callers.
 */
package com.dralania.org.api;

import android.content.Context;
import android.text.TextUtils;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.CountryListModel;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.api.model.RegistSmsGetModel;
import com.dralania.org.api.model.RegistSuccessModel;
import com.dralania.org.api.model.SubjectListModel;

public class RegisterApi {

    /**
     * Sends the mobile number and its country prefix; RegistSmsGetModel is also the reply type of
     * the captcha, confirm and commitSubject calls.
     */
    public static void getSmsCode(Context context, String token, String telephone, String countryCode, IHttpResponse<RegistSmsGetModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("countryCode", countryCode);
        ApiUtils.doPost(context, Constants.REGIST_SMS_GET, token, params, RegistSmsGetModel.class, callback);
    }

    /**
     * @ApiName:通过图形验证码获取短信验证码接口
     * @ApiMethod:POST
     * @ApiParams:mobile 电话 type 类型 countryCode 电话前缀 captcha验证码
     */
    public static void getVerificationCodeByCaptcha(Context context, String token, String telephone, String countryCode,
            int type, String captcha, IHttpResponse<RegistSmsGetModel> callback) {
        // Uses the same keys as getSmsCode plus type and captcha, posted to the separate
        // REGIST_WITH_CAPTCHA endpoint.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("countryCode", countryCode);
        params.put("type",type);
        params.put("captcha", captcha);
        ApiUtils.doPost(context, Constants.REGIST_WITH_CAPTCHA, token, params, RegistSmsGetModel.class, callback);
    }

    public static void confirmSmsCode(Context context, String token, String telephone,
                                      String smsCode, String countryCode, IHttpResponse<RegistSmsGetModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("code", smsCode);
        params.put("countryCode", countryCode);
        ApiUtils.doPost(context, Constants.REGIST_SMS_CONFIRM, token, params, RegistSmsGetModel.class, callback);
    }

    /**
     * The SMS code goes under the key symbol, not code as in confirmSmsCode, and the reply is
     * parsed as a LoginModel rather than a registration model.
     */
    public static void regist(Context context, String token, String telephone, String password, String smMobile, String countryCode, String smsCode, IHttpResponse<LoginModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("mobile", telephone);
        params.put("password", password);
        // TextUtils.isEmpty is true for both null and an empty string, so in either case the
        // smMobile key is left out entirely instead of being sent blank.
        if(!TextUtils.isEmpty(smMobile)){
            params.put("smMobile", smMobile);
        }
        params.put("countryCode", countryCode);
        params.put("symbol", smsCode);
        ApiUtils.doPost(context, Constants.REGIST_REQUEST, token, params, LoginModel.class, callback);
    }

    public static void loadCountry(Context context, String token, IHttpResponse<CountryListModel> callback) {
        // Passes null instead of a parameter set, so the request carries only the token.
        ApiUtils.doPost(context, Constants.LOAD_COUNTRY, token, null, CountryListModel.class, callback);
    }

    /**
     * subjectId is put as an int, while latitude and longitude go in as the Strings the caller
     * passes, so the caller does any formatting of the coordinates.
     */
    public static void createOrg(Context context, String token, String shortName, int subjectId, String country, String province, String city, String district, String address, String latitude, String longitude, IHttpResponse<RegistSuccessModel> callback){
      IHttpParams params = HttpWorker.createHttpParams();
        params.put("shortName", shortName);
        params.put("subjectId",subjectId);
        params.put("city",city);
        params.put("province",province);
        params.put("district",district);
        params.put("address",address);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
      ApiUtils.doPost(context, Constants.CREATE_ORG, token, params, RegistSuccessModel.class, callback);
    }

    /**
     * @ApiName:获取机构或学生学科列表
     * @ApiMethod:POST
     * @param level 学科列表级别
         */
    public static void getList(Context context, String token, int level,IHttpResponse<SubjectListModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        // level is turned into text before being put, e.g. 2 becomes "2", whereas createOrg puts
        // subjectId as an int.
        params.put("level",String.valueOf(level));
        ApiUtils.doPost(context,Constants.SUBJECT_LIST_ORG,token,params,SubjectListModel.class,callback);
    }
    /**
     * @ApiName:机构提交学科
     * @ApiMethod:POST
     */
    public static void commitSubject(Context context,String token ,int subjectId,IHttpResponse<RegistSmsGetModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        // subjectId is put in its String form here, e.g. 12 becomes "12", unlike the int form
        // createOrg uses for the same key.
        params.put("subjectId",String.valueOf(subjectId));
        ApiUtils.doPost(context, Constants.COMMIT_SUBJECT,token,params,RegistSmsGetModel.class,callback);
    }

}
