/*
 * Fetches comments, replies to them, deletes them and counts unread ones. Every call posts through
 * ApiUtils with the token App holds at the moment of the call, not a tag from the caller, so each
 * request carries whatever token is current then.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.api.model.CommentCountModel;
import com.dralania.org.api.model.EmptyModel;
import com.dralania.org.api.model.EvaluateModel;

public class CommentApi {

    public static void fetchComment(Context context, int type, int page, IHttpResponse<EvaluateModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("type", type);
        // The page number travels under "next_cursor", and type picks which set of comments is
        // listed.
        params.put("next_cursor", page);
        ApiUtils.doPost(context, Constants.COMMENT_QUERY, App.getInstance().getUserToken(), params, EvaluateModel.class, response);
    }

    public static void sendComment(Context context, int commentId, String comment, IHttpResponse<EmptyModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("comment_id", commentId);
        // info carries the reply text for the comment named by commentId. The reply decodes into
        // EmptyModel, so success or failure reaches the caller only through the response callback.
        params.put("info", comment);
        ApiUtils.doPost(context, Constants.COMMENT_REPLY, App.getInstance().getUserToken(), params, EmptyModel.class, response);
    }

    public static void deleteComment(Context context, int commentId, IHttpResponse<EmptyModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("comment_id", commentId);
        ApiUtils.doPost(context, Constants.COMMENT_DELETE, App.getInstance().getUserToken(), params, EmptyModel.class, response);
    }

    public static void fetchUnreadCount(Context context, long lastTime, IHttpResponse<CommentCountModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        // lastTime is sent as a long under "pre_time" with no unit conversion here, so it must
        // already be in the form the server reads.
        params.put("pre_time", lastTime);
        ApiUtils.doPost(context, Constants.COMMENT_UNREAD_COUNT, App.getInstance().getUserToken(), params, CommentCountModel.class, response);
    }
}
