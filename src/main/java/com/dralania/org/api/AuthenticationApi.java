/*
 * Reads and submits an organization's authentication application, both calls using the logged-in
 * user's token from App and both returning AuthenticationInfo. commitInfo copies the text fields
 * of AuthenticationCommitModel into the request as given and adds each storage id only when it is
 * positive.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.api.model.AuthenticationCommitModel;
import com.dralania.org.api.model.AuthenticationInfo;

public class AuthenticationApi {

    /**
     * 获取申请状态
     *
     * @param context
     * @param listener
     */
    public static void queryState(Context context, IHttpResponse<AuthenticationInfo> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.AUTHENTICATION_QUERY_STATE, App.getInstance().getUserToken(), params, AuthenticationInfo.class, listener);
    }

    /**
     * 提交公司信息
     *
     * @param context
     * @param authData
     * @param listener
     */
    public static void commitInfo(Context context, AuthenticationCommitModel authData, IHttpResponse<AuthenticationInfo> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The eight text fields are put without any check, whatever their values.
        params.put("orgType", authData.orgType);
        params.put("name", authData.name);
        params.put("contacts", authData.contacts);
        params.put("idCardType", authData.idCardType);
        params.put("idCard", authData.idCard);
        params.put("bizLicense", authData.bizLicense);
        params.put("schLicenseType", authData.schLicenseType);
        params.put("schLicense", authData.schLicense);
        // An id of zero or less is left out of the request entirely rather than sent, so only
        // positive ids reach the server.
        if (authData.idCardStorageId > 0) {
            params.put("idCardStorageId", authData.idCardStorageId);
        }
        if (authData.idCardManStorageId > 0) {
            params.put("idCardManStorageId", authData.idCardManStorageId);
        }
        if (authData.bizLicenseStorageId > 0) {
            params.put("bizLicenseStorageId", authData.bizLicenseStorageId);
        }
        if (authData.schLicenseStorageId > 0) {
            params.put("schLicenseStorageId", authData.schLicenseStorageId);
        }
        // The reply uses the same model as queryState, so callers handle both replies with one
        // model type.
        ApiUtils.doPost(context, Constants.AUTHENTICATION_COMMIT_DATA, App.getInstance().getUserToken(), params, AuthenticationInfo.class, listener);
    }

}
