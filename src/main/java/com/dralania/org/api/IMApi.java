/*
 * Manages the quick-reply list for instant messaging: fetch, add, update and delete. Unlike the
 * sibling API classes, each call builds an absolute URL from NetworkUtil.getHost() plus a path
 * constant. Each call also reads the token from the App singleton instead of taking it as a
 * parameter. Every request carries im_quick_reply=true, and all four parse the reply as
 * QuickReplyResult.
 */
package com.dralania.org.api;

import android.content.Context;

import com.baijiahulian.hermes.engine.NetworkUtil;
import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.api.model.QuickReplyResult;

public class IMApi {
    //拉取快捷回复列表
    public static void fetchQuickReplyList(final Context context, final IHttpResponse<QuickReplyResult> listener){
        // The host is read again on every call, so the URL always uses the host current at request
        // time.
        String url = NetworkUtil.getHost() + Constants.IM_QUICK_REPLY_FETCH_LIST;
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("im_quick_reply", true);
        ApiUtils.doPost(context, url, App.getInstance().getUserToken(), params, QuickReplyResult.class, listener);
    }
    //添加快捷回复
    public static void addQuickReply(final Context context,String content, final IHttpResponse<QuickReplyResult> listener){
        String url = NetworkUtil.getHost() + Constants.IM_QUICK_REPLY_ADD;
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("im_quick_reply", true);
        // content is sent as given, with no emptiness check, unlike the optional text fields in
        // other API classes.
        params.put("content", content);
        ApiUtils.doPost(context, url, App.getInstance().getUserToken(), params, QuickReplyResult.class, listener);
    }
    //编辑快捷回复
    public static void updateQuickReply(final Context context, long id, String content, final IHttpResponse<QuickReplyResult> listener){
        String url = NetworkUtil.getHost() + Constants.IM_QUICK_REPLY_UPDATE;
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("im_quick_reply", true);
        // id and content are both sent unconditionally; neither is validated here.
        params.put("id", id);
        params.put("content", content);
        ApiUtils.doPost(context, url, App.getInstance().getUserToken(), params, QuickReplyResult.class, listener);
    }
    //删除快捷回复
    public static void deleteQuickReply(final Context context, long id, final IHttpResponse<QuickReplyResult> listener){
        String url = NetworkUtil.getHost() + Constants.IM_QUICK_REPLY_DELETE;
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("im_quick_reply", true);
        // Besides the flag, only the id is sent.
        params.put("id", id);
        ApiUtils.doPost(context, url, App.getInstance().getUserToken(), params, QuickReplyResult.class, listener);
    }
}
