/*
 * Static wrappers for the SMS account requests: listing, charging, the remaining balance,
 * deduction, gifting and the on/off switch. Each method turns its numeric arguments into Strings
 * with String.valueOf before putting them. It then posts them with the caller's token and the
 * matching model class through ApiUtils.doPost.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.SmsChargeModel;
import com.dralania.org.api.model.SmsDeleteModel;
import com.dralania.org.api.model.SmsGiftModel;
import com.dralania.org.api.model.SmsListModel;
import com.dralania.org.api.model.SmsRestModel;
import com.dralania.org.api.model.SmsSwitchStatusModel;

public class SmsApi {

    /**
     * page_num is sent under the key page as text, e.g. 2 becomes "2"; no lower bound is checked
     * here.
     */
    public static void getSmsList(Context context,String token,int page_num,IHttpResponse<SmsListModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("page",String.valueOf(page_num));
        ApiUtils.doPost(context, Constants.GET_SMS_LIST, token, params, SmsListModel.class, callback);
    }

    public static void getChargeSms(Context context,String token,int smsCount,int tid,IHttpResponse<SmsChargeModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("smsCount",String.valueOf(smsCount));
        params.put("tid",String.valueOf(tid));
        ApiUtils.doPost(context, Constants.GET_SMS_CHARGE, token, params, SmsChargeModel.class, callback);
    }

    public static void getRestSms(Context context,String token,IHttpResponse<SmsRestModel> callback){
        // Passes null instead of a parameter set, so only the token is sent.
        ApiUtils.doPost(context, Constants.GET_SMS_REST, token, null, SmsRestModel.class, callback);
    }

    /**
     * course_number is a long turned into text, so values beyond the int range pass through
     * unchanged; name is put as given without conversion.
     */
    public static void getDeleteSms(Context context,String token,int smsCount,long course_number,String name,IHttpResponse<SmsDeleteModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("smsCount",String.valueOf(smsCount));
        params.put("courseNumber",String.valueOf(course_number));
        params.put("courseName",name);
        ApiUtils.doPost(context, Constants.GET_SMS_DELETE, token, params, SmsDeleteModel.class, callback);
    }

    /**
     * opInfo and refer_id are Strings put as given, while smsCount goes through String.valueOf
     * like the other counts in this class.
     */
    public static void getGiftSms(Context context,String token,int smsCount,String opInfo,String refer_id,IHttpResponse<SmsGiftModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("smsCount",String.valueOf(smsCount));
        params.put("opInfo",opInfo);
        params.put("refer_id",refer_id);
        ApiUtils.doPost(context, Constants.GET_SMS_GIFT, token, params, SmsGiftModel.class, callback);
    }

    /**
     * status is put as text, e.g. 1 becomes "1", and the reply is parsed as a
     * SmsSwitchStatusModel.
     */
    public static void getSmsSwitchStatus(Context context,String token,int status,IHttpResponse<SmsSwitchStatusModel> callback){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("status",String.valueOf(status));
        ApiUtils.doPost(context, Constants.GET_SMS_SWITCH_STATUS, token, params, SmsSwitchStatusModel.class, callback);
    }
}
