/*
 * Static wrappers for the balance, bank list and bank info, verification code, cash draw and card
 * binding endpoints, each posting through ApiUtils.doPost with the caller's token and handing the
 * parsed model to its listener. getBalanceDetailList and getCode use a doPost overload with one
 * extra argument, an Integer built from the page number or the code type.
 */
package com.dralania.org.api;

import android.content.Context;

import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.BalanceInfoModel;
import com.dralania.org.api.model.BalanceListModel;
import com.dralania.org.api.model.BankInfoModel;
import com.dralania.org.api.model.BankListModel;
import com.dralania.org.api.model.BindBankCardModel;
import com.dralania.org.api.model.IdentifyCodeModel;

import java.util.Date;

public class BalanceApi {
    public static void getBalanceInfo(Context context, final String token, final IHttpResponse<BalanceInfoModel> listener) {
        ApiUtils.doPost(context, Constants.GET_BALANCE_INFO, token, null, BalanceInfoModel.class, listener);
    }

    public static void getBalanceDetailList(Context context, final String token, Long teacherId, Date startTime, Date endTime, int pageNo, IHttpResponse<BalanceListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();

        // Each filter is optional and left out when null; dates are sent just as
        // TimeUtils.formatTime3 formats them, with no time of day appended as WalletDetailFragment
        // does.
        if (teacherId != null)
            params.put("teacherId", teacherId);
        if (startTime != null)
            params.put("startTime", TimeUtils.formatTime3(startTime));
        if (endTime != null)
            params.put("endTime", TimeUtils.formatTime3(endTime));

        // The page number travels under the key next_cursor, and the page size is fixed at 10
        // records.
        params.put("next_cursor", pageNo);
        params.put("pageSize", 10);

        // pageNo is passed to doPost a second time, boxed as an Integer.
        ApiUtils.doPost(context, Constants.GET_BALANCE_LIST, token, params, Integer.valueOf(pageNo), BalanceListModel.class, listener);
    }

    public static void getBankList(Context context, final String token, final IHttpResponse<BankListModel> listener) {
        ApiUtils.doPost(context, Constants.GET_BANK_LIST, token, null, BankListModel.class, listener);
    }

    public static void getBankInfo(Context context, final String token, String bankNo, final IHttpResponse<BankInfoModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("bankNo", bankNo);
        ApiUtils.doPost(context, Constants.GET_BANK_INFO, token, params, BankInfoModel.class, listener);
    }

    public static void getCode(Context context, final String token, int type, int category, IHttpResponse<IdentifyCodeModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("type", type);
        params.put("category", category);

        // type is sent as a parameter and also given to doPost as an Integer.
        ApiUtils.doPost(context, Constants.GET_CODE, token, params, Integer.valueOf(type), IdentifyCodeModel.class, listener);
    }

    public static void drawCash(Context context, final String token, float amount, String code, String cardNum, String bankNo, IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("amount", amount);
        params.put("code", code);
        params.put("cardNum", cardNum);
        params.put("bankNo", bankNo);
        ApiUtils.doPost(context, Constants.DRAW_CASH, token, params, BooleanResultModel.class, listener);
    }

    public static void bindBankCard(Context context, final String token, String bankName, String bankNo, String cardNum,long pId, long cityId,String uname, IHttpResponse<BindBankCardModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Keys differ from the Java names: bankNo is sent as code, cardNum as card, pId as
        // province and cityId as city.
        params.put("bankName", bankName);
        params.put("code", bankNo);
        params.put("card", cardNum);
        params.put("province", pId);
        params.put("city", cityId);
        params.put("uname",uname);
        ApiUtils.doPost(context, Constants.BIND_BANK_CARD, token, params, BindBankCardModel.class, listener);
    }

    public static void unbindBankCard(Context context, final String token, String code, String cardNum, String bankNo, IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Here code carries the code argument and the bank number keeps its own bankNo key, unlike
        // in bindBankCard.
        params.put("code", code);
        params.put("cardNum", cardNum);
        params.put("bankNo", bankNo);
        ApiUtils.doPost(context, Constants.UNBIND_BANK_CARD, token, params, BooleanResultModel.class, listener);
    }
}
