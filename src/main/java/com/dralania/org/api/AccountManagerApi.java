/*
 * Posts an empty parameter set, with the logged-in user's token taken from App rather than from
 * the caller, to the account-manager endpoint and hands the parsed AccountManagerModel to the
 * listener.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.api.model.AccountManagerModel;

public class AccountManagerApi {

    /**
     * 获取客户经理信息
     *
     * @param context
     * @param listener
     */
    public static void fetchAccountManagerInfo(Context context, IHttpResponse<AccountManagerModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.ACCOUNT_MANAGER_FETCH_INFO, App.getInstance().getUserToken(), params, AccountManagerModel.class, listener);
    }
}
