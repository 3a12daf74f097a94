/*
 * Builds one form request per pay-server call. Each method starts from ApiUtils.createHttpParams,
 * adds its fields under the server's field names and hands them to ApiUtils.doRequest, together
 * with an endpoint from Constants, the caller's what code and the model class the answer is parsed
 * into; the parsed answer then reaches the listener. Nothing is kept between calls, so any order
 * among them is set by the callers. The optional fields (cvv, the pay password of payForThird,
 * ext) are added only when non-null, while every other argument is always put.
 */
package com.baijiahulian.pay.sdk.api;

import android.content.Context;

import com.baijiahulian.pay.sdk.api.model.BaseResultModel;
import com.baijiahulian.pay.sdk.api.model.BooleanResultModel;
import com.baijiahulian.pay.sdk.api.model.CreateVipModel;
import com.baijiahulian.pay.sdk.api.model.OneOffVerifyResultModel;
import com.baijiahulian.pay.sdk.api.model.OrderInfoModel;
import com.baijiahulian.pay.sdk.api.model.PosPayInfoModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.ApiUtils;
import com.baijiahulian.pay.sdk.api.utils.IHttpResponse;
import com.dralania.common.network.IHttpParams;

import java.util.Map;

/**
 * Order and payment endpoints of the pay server. Like the other pay APIs, each request first
 * makes sure a pay token exists and is signed by ApiUtils.
 */
public class PayApi {

    /**
     * The order with its pay ways, the user's bound cards and whether a pay password is set.
     */
    public static void getOrderInfo(Context context, long purchaseId, int what, IHttpResponse<OrderInfoModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        // The field names such as purchase_id are what the server reads; renaming one here breaks
        // that call even though the code still compiles.
        params.put("purchase_id", purchaseId);
        ApiUtils.doRequest(context, Constants.API_ORDER_INFO, params, what, OrderInfoModel.class, listener);
    }

    /**
     * Pays with a bound card that supports one-key payment, authorised by the pay password.
     */
    public static void payForOneKey(Context context, long purchaseId, float money, String cardId, String uniqueId, String cardType,
                                    String password, int what, IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("purchase_id", purchaseId);
        // money goes out as the float that was passed, with no rounding in this method.
        params.put("money", money);
        params.put("card_id", cardId);
        params.put("unique_id", uniqueId);
        params.put("card_type", cardType);
        params.put("pay_password", password);
        ApiUtils.doRequest(context, Constants.API_ONE_KEY_PAY, params, what, BooleanResultModel.class, listener);
    }

    /**
     * Asks the bank to send the SMS code for a one-off (quick) payment with a bound card; the
     * answer carries the token and third type that payForOneOff sends back.
     */
    public static void sendOneOffSms(Context context, long purchaseId, float money, String uniqueId, String cardType,
                                     int what, IHttpResponse<OneOffVerifyResultModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("purchase_id", purchaseId);
        params.put("money", money);
        params.put("unique_id", uniqueId);
        params.put("card_type", cardType);
        ApiUtils.doRequest(context, Constants.API_SEND_ONE_OFF_SMS, params, what, OneOffVerifyResultModel.class, listener);
    }

    /**
     * Pays once with a bound card and the SMS code; a credit card also sends its CVV.
     */
    public static void payForOneOff(Context context, long purchaseId, float money, String uniqueId, String cardType,
                                    String smsCode, String cvv, String token, int thirdType,
                                    int what, IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("purchase_id", purchaseId);
        params.put("money", money);
        params.put("unique_id", uniqueId);
        params.put("card_type", cardType);
        params.put("sms_code", smsCode);
        // A null cvv leaves the field out of the form entirely instead of sending an empty value,
        // which is how a card without a CVV is paid.
        if (cvv != null) {
            params.put("cvv", cvv);
        }
        params.put("token", token);
        params.put("third_type", thirdType);
        ApiUtils.doRequest(context, Constants.API_ONE_OFF_PAY, params, what, BooleanResultModel.class, listener);
    }

    /**
     * Pays through a method of Constants.ThirdPayMethod: the balance (with the pay password), or
     * WeChat, Alipay or UnionPay, whose order data the answer carries.
     */
    public static void payForThird(Context context, long purchaseId, float money, String method, String password,
                                   int what, IHttpResponse<ThirdPayModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("purchase_id", purchaseId);
        params.put("money", money);
        params.put("method", method);
        // A null password leaves pay_password out, as for the methods other than the balance.
        if (password != null) {
            params.put("pay_password", password);
        }
        ApiUtils.doRequest(context, Constants.API_THIRD_PAY, params, what, ThirdPayModel.class, listener);
    }

    /**
     * Fetches the POS payment details of the purchase, parsed as PosPayInfoModel.
     */
    public static void getPosPayInfo(Context context, long purchaseId, int what, IHttpResponse<PosPayInfoModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("purchase_id", purchaseId);
        ApiUtils.doRequest(context, Constants.API_GET_POS_INFO, params, what, PosPayInfoModel.class, listener);
    }

    /**
     * Creates the purchase of a VIP membership, to be paid next.
     */
    public static void createVip(Context context, long userId, int userRole, String vipType, int days, float money, String ext,
                                 IHttpResponse<CreateVipModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("user_id", userId);
        params.put("user_role", userRole);
        params.put("vip_type", vipType);
        params.put("days", days);
        params.put("money", money);
        // ext is optional: a null value leaves the field out.
        if (ext != null) {
            params.put("ext", ext);
        }
        // The method takes no what argument, so -1 is passed in its place; commonApi does the
        // same.
        ApiUtils.doRequest(context, Constants.API_CREATE_VIP, params, -1, CreateVipModel.class, listener);
    }

    /**
     * Any other pay-server call: the full url and its form fields, answered in the pay envelope.
     */
    public static <Result extends BaseResultModel> void commonApi(Context context, String url, Map<String, String> query,
                                                                  Class<Result> clazz, IHttpResponse<Result> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        // A null query still sends a request, carrying only what createHttpParams starts with.
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // Each entry becomes one form field under its own key.
                params.put(entry.getKey(), entry.getValue());
            }
        }
        // url is used as given rather than a Constants endpoint, and clazz decides which
        // BaseResultModel subclass the answer is parsed into.
        ApiUtils.doRequest(context, url, params, -1, clazz, listener);
    }
}
