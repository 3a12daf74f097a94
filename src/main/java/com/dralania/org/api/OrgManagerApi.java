/*
 * Reads and edits the organization's basic profile: base info, short name, summary text and logo.
 * All four methods take the token from App.getInstance().getUserToken(). The three update methods
 * name the organization by an int under the id key.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.activity.orgmanager.model.OrgManagerModel;

public class OrgManagerApi {
    public static void getBasicInfo(Context mContext, IHttpResponse<OrgManagerModel> listener){
        IHttpParams params = HttpWorker.createHttpParams();
        // An empty params object is passed here, whereas parameterless calls in the other API
        // classes pass null.
        ApiUtils.doPost(mContext, Constants.ORG_BASEINFO, App.getInstance().getUserToken(),
                params, OrgManagerModel.class, listener);
    }

    public static void updateShortName(Context mContext, int orgId, String shortName, IHttpResponse<BooleanResultModel> listener){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("id", orgId);
        params.put("shortName", shortName);
        ApiUtils.doPost(mContext, Constants.ORG_UPDATE_SHORT_NAME, App.getInstance().getUserToken(),
                params, BooleanResultModel.class, listener);
    }

    public static void updateSummery(Context mContext, int orgId, String summery, IHttpResponse<BooleanResultModel> listener){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("id", orgId);
        // The text is sent under the key summery, with no length or emptiness check.
        params.put("summery", summery);
        ApiUtils.doPost(mContext, Constants.ORG_UPDATE_SUMMERY, App.getInstance().getUserToken(),
                params, BooleanResultModel.class, listener);
    }

    public static void uploadLogo(Context mContext, int orgId, long logoId, IHttpResponse<BooleanResultModel> listener){
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("id", orgId);
        // The logo is sent as an existing storage id under storageId; this method sends only the
        // id and no image data.
        params.put("storageId", logoId);
        ApiUtils.doPost(mContext, Constants.ORG_UPLOAD_LOGO, App.getInstance().getUserToken(),
                params, BooleanResultModel.class, listener);
    }
}
