/*
 * Issues the bank-card requests of the pay flow: checking a card number, two-stage card binding
 * and payment, listing supported banks, and fetching one card's details. Each method fills an
 * `IHttpParams` from its arguments and calls `ApiUtils.doRequest` with an endpoint URL from
 * `Constants` and the model class the response is parsed into. The listener gets that parsed
 * result or the failure. The URLs stay null until `Constants.refreshApi` has run.
 */
package com.baijiahulian.pay.sdk.api;

import android.content.Context;

import com.baijiahulian.pay.sdk.api.model.BindCardPayResultModel;
import com.baijiahulian.pay.sdk.api.model.CardInfoModel;
import com.baijiahulian.pay.sdk.api.model.CheckBankResultModel;
import com.baijiahulian.pay.sdk.api.model.ItemBankInfo;
import com.baijiahulian.pay.sdk.api.model.OneOffVerifyResultModel;
import com.baijiahulian.pay.sdk.api.model.SupportBankListModel;
import com.baijiahulian.pay.sdk.api.utils.ApiUtils;
import com.dralania.common.network.IHttpParams;
import com.baijiahulian.pay.sdk.api.utils.IHttpResponse;

public class BankApi {

    /**
     * Sends the raw card number under `bank_num` to the suggest-bank endpoint. The reply is parsed
     * as `CheckBankResultModel`, whose data holds an `ItemBankInfo`.
     */
    public static void checkBankCardNo(Context context, String bankCardNo, int what, final IHttpResponse<CheckBankResultModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("bank_num", bankCardNo);
        CheckBankResultModel model = new CheckBankResultModel();
        model.code = 0;
        model.data = new ItemBankInfo();
        model.data.code = "ICBC";
        model.data.name = "工商银行";
        model.data.icon_url = "http://img3.imgtn.bdimg.com/it/u=1871795118,809237097&fm=21&gp=0.jpg";
        model.data.pay_day = 50000;
        model.data.pay_each = 5000;
        model.data.pay_fast = false;
        model.data.pay_info = "每次限额5000，每天限额50000";
        model.data = null;
        ApiUtils.doRequest(context, Constants.API_CHECK_BANK_NO, params, what, CheckBankResultModel.class, listener);
    }

    /**
     * First stage of binding a card to a purchase: sends owner identity, mobile, card type, name
     * and number, the amount, `cvv` and `exp`. The reply is parsed as `OneOffVerifyResultModel`,
     * whose data has `third_type` and `token` fields.
     */
    public static void bindBankCard(Context context, long purchaseId, String ownerName, String ownerId, String ownerPhone, String cardType, String cardName, String cardNo, float money, String cvv, String exp, int what, final IHttpResponse<OneOffVerifyResultModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("purchase_id", purchaseId);
        params.put("owner_name", ownerName);
        params.put("owner_id", ownerId);
        params.put("owner_mobile", ownerPhone);
        params.put("card_type", cardType);
        params.put("card_name", cardName);
        params.put("card_num", cardNo);
        // The amount is a float put into the params as is, with no rounding or formatting here.
        params.put("money", money);
        params.put("cvv", cvv);
        params.put("exp", exp);
        OneOffVerifyResultModel model = new OneOffVerifyResultModel();
        model.code = 0;
        model.data = new OneOffVerifyResultModel.Data();
        model.data.third_type = 12;
        model.data.token = "aaaaa";
        ApiUtils.doRequest(context, Constants.API_BIND_BANK_CARD, params, what, OneOffVerifyResultModel.class, listener);
    }

    /**
     * Second stage: repeats every field of `bindBankCard` and adds the SMS code, a token and the
     * pay type. Callers must send the same card and purchase values as in the first stage.
     */
    public static void bindBankPay(Context context, long purchaseId, String ownerName, String ownerId, String ownerPhone, String cardType, String cardName, String cardNo, float money, String cvv, String exp, String smsCode, String token, int payType, int what, final IHttpResponse<BindCardPayResultModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("purchase_id", purchaseId);
        params.put("owner_name", ownerName);
        params.put("owner_id", ownerId);
        params.put("owner_mobile", ownerPhone);
        params.put("card_type", cardType);
        params.put("card_name", cardName);
        params.put("card_num", cardNo);
        params.put("money", money);
        params.put("cvv", cvv);
        params.put("exp", exp);
        params.put("sms_code", smsCode);
        params.put("token", token);
        // The int pay type is sent under the key `third_type`, matching the field name in the
        // first-stage result.
        params.put("third_type", payType);
        BindCardPayResultModel model = new BindCardPayResultModel();
        model.code = 0;
        model.data = new BindCardPayResultModel.Data();
        model.data.pay_flag = 0;
        ApiUtils.doRequest(context, Constants.API_BANK_PAY, params, what, BindCardPayResultModel.class, listener);
    }

    /**
     * Sends only the base params. The reply is parsed as `SupportBankListModel`, whose data splits
     * banks into `credit` and `deposit` arrays of `ItemBankInfo`.
     */
    public static void getAllBankList(Context context, int what, final IHttpResponse<SupportBankListModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        SupportBankListModel model = new SupportBankListModel();
        model.code = 0;
        model.data = new SupportBankListModel.Data();
        model.data.credit = new ItemBankInfo[3];
        model.data.credit[0] = new ItemBankInfo();
        model.data.credit[0].card_type = "C";
        model.data.credit[0].cardNo = "12321242343244";
        model.data.credit[0].name = "招商银行";
        model.data.credit[0].icon_url = "http://sjz.dai36524.com/uploadfile/2014/0324/20140324083737750.jpg";
        model.data.credit[0].pay_info = "每次限额2000，每天限额5000";
        model.data.credit[1] = new ItemBankInfo();
        model.data.credit[1].card_type = "C";
        model.data.credit[1].cardNo = "45644885678";
        model.data.credit[1].name = "工商银行";
        model.data.credit[1].icon_url = "http://img3.imgtn.bdimg.com/it/u=1871795118,809237097&fm=21&gp=0.jpg";
        model.data.credit[1].pay_info = "每次限额2000，每天限额5000";
        model.data.credit[2] = new ItemBankInfo();
        model.data.credit[2].card_type = "C";
        model.data.credit[2].cardNo = "8898989898989";
        model.data.credit[2].name = "建设银行";
        model.data.credit[2].icon_url = "http://img0.imgtn.bdimg.com/it/u=96442736,3590983864&fm=21&gp=0.jpg";
        model.data.credit[2].pay_info = "每次限额2000，每天限额5000";

        model.data.deposit = new ItemBankInfo[3];
        model.data.deposit[0] = new ItemBankInfo();
        model.data.deposit[0].card_type = "D";
        model.data.deposit[0].cardNo = "12321242343244";
        model.data.deposit[0].name = "招商银行";
        model.data.deposit[0].icon_url = "http://sjz.dai36524.com/uploadfile/2014/0324/20140324083737750.jpg";
        model.data.deposit[0].pay_info = "每次限额2000，每天限额5000";
        model.data.deposit[1] = new ItemBankInfo();
        model.data.deposit[1].card_type = "D";
        model.data.deposit[1].cardNo = "45644885678";
        model.data.deposit[1].name = "工商银行";
        model.data.deposit[1].icon_url = "http://img3.imgtn.bdimg.com/it/u=1871795118,809237097&fm=21&gp=0.jpg";
        model.data.deposit[1].pay_info = "每次限额2000，每天限额5000";
        model.data.deposit[2] = new ItemBankInfo();
        model.data.deposit[2].card_type = "D";
        model.data.deposit[2].cardNo = "8898989898989";
        model.data.deposit[2].name = "建设银行";
        model.data.deposit[2].icon_url = "http://img0.imgtn.bdimg.com/it/u=96442736,3590983864&fm=21&gp=0.jpg";
        model.data.deposit[2].pay_info = "每次限额2000，每天限额5000";
        ApiUtils.doRequest(context, Constants.API_ALL_BANK_LIST, params, what, SupportBankListModel.class, listener);
    }

    /**
     * Looks up one card by the id passed in as `card_id`, parsed into `CardInfoModel`.
     */
    public static void getCardInfo(Context context, String cardId, int what, final IHttpResponse<CardInfoModel> listener) {
        IHttpParams params = ApiUtils.createHttpParams();
        params.put("card_id", cardId);
        ApiUtils.doRequest(context, Constants.API_GET_CARD_INFO, params, what, CardInfoModel.class, listener);
    }
}
