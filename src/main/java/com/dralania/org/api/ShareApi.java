/*
 * Posts the share-content request, always sending share_type and adding user_number only when the
 * id is positive.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.ShareContentModel;

public class ShareApi {
    /**
     * id 大于0时作为user_number传递
     */
    public static void getShareContent(Context context, String token, int type, long id, final IHttpResponse<ShareContentModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("share_type", type);
        // For example, an id of 0 or -1 leaves user_number out and sends only share_type, while an
        // id of 42 sends both keys.
        if (id > 0) {
            params.put("user_number", id);
        }
        ApiUtils.doPost(context, Constants.GET_SHARE_CONTENT_URL, token, params, ShareContentModel.class, callback);
    }

}
