/*
 * Builds and posts the message requests: the system message list, paged chat history for a single
 * or group conversation, and two do-not-disturb switches. Each method fills a fresh IHttpParams
 * from HttpWorker. It passes that, the caller's token, an endpoint from Constants, the result
 * model class and the listener to ApiUtils.doPost, so results arrive only through the listener.
 * The two history families share one endpoint and one parameter layout. They differ in the
 * time_type value sent and in whether pageNum goes on to doPost, and each has a short overload
 * that fills pageSize with DEFAULT_PAGE_SIZE.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.MsgHistoryListModel;
import com.dralania.org.api.model.SystemMsgListModel;

public class MsgApi {

    /**
     * Values for the type argument of the history methods. Any value other than
     * TYPE_HISTORY_SINGLE is treated as a group chat, and the raw value is also sent as chat_type.
     */
    public static final int TYPE_HISTORY_SINGLE = 1;
    public static final int TYPE_HISTORY_GROUP  = 2;
    /**
     * Page size filled in by the history overloads that take no pageSize argument.
     */
    private static final int DEFAULT_PAGE_SIZE  = 20;

    public static void getSystemMsg(Context context,
                                String token,
                                long eid,
                                IHttpResponse<SystemMsgListModel> listener) {
        // eid is the only parameter, and the reply is parsed into SystemMsgListModel.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("eid", eid);
        ApiUtils.doPost(context, Constants.SYS_MSG_URL, token, params, SystemMsgListModel.class, listener);
    }

    /**
     * 获取消息历史
     *
     * @param eid        聊天对象的ID
     * @param type       聊天类型，单聊和群聊
     * @param pageNum    当前页码
     * @param timestamp  获取时间点之前的聊天记录
     */
    public static void getMessageHistory(Context context,
                                         String token,
                                         String eid,
                                         int type,
                                         int pageNum,
                                         long timestamp,
                                         IHttpResponse<MsgHistoryListModel> listener) {
        // Delegates with DEFAULT_PAGE_SIZE, so a call with TYPE_HISTORY_GROUP and pageNum 1 asks
        // for 20 rows of page 1, keyed by group_id.
        getMessageHistory(context, token, eid, type, pageNum, DEFAULT_PAGE_SIZE, timestamp, listener);
    }

    public static void getMessageHistory(Context context,
                                         String token,
                                         String eid,
                                         int type,
                                         int pageNum,
                                         int pageSize,
                                         long timestamp,
                                         IHttpResponse<MsgHistoryListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The id goes under a different key by chat kind: type 1 sends it under the single-chat
        // name key, and every other type sends it as group_id.
        if (type == TYPE_HISTORY_SINGLE) {
            params.put("chat_easemob_name", eid);
        } else {
            params.put("group_id", eid);
        }
        params.put("cur_page", pageNum);
        params.put("page_size", pageSize);
        // timestamp bounds the history in time. time_type 2 is what sets this request apart from
        // getNewMessageHistory, which sends 1 to the same URL.
        params.put("last_timestamp", timestamp);
        params.put("time_type", 2);
        params.put("chat_type", type);
        // Uses the doPost overload that also receives pageNum, unlike getNewMessageHistory; both
        // parse into MsgHistoryListModel.
        ApiUtils.doPost(context, Constants.MSG_HISTORY_URL, token, params, pageNum, MsgHistoryListModel.class, listener);
    }

    public static void getNewMessageHistory(Context context,
                                            String token,
                                            String eid,
                                            int type,
                                            int pageNum,
                                            long timestamp,
                                            IHttpResponse<MsgHistoryListModel> listener) {
        // Same delegation as the getMessageHistory overload, filling pageSize with 20.
        getNewMessageHistory(context, token, eid, type, pageNum, DEFAULT_PAGE_SIZE, timestamp, listener);
    }

    public static void getNewMessageHistory(Context context,
                                            String token,
                                            String eid,
                                            int type,
                                            int pageNum,
                                            int pageSize,
                                            long timestamp,
                                            IHttpResponse<MsgHistoryListModel> listener) {
        // The parameter layout matches getMessageHistory key for key except time_type, so keep the
        // two methods in step when changing keys.
        IHttpParams params = HttpWorker.createHttpParams();
        if (type == TYPE_HISTORY_SINGLE) {
            params.put("chat_easemob_name", eid);
        } else {
            params.put("group_id", eid);
        }
        params.put("cur_page", pageNum);
        params.put("page_size", pageSize);
        params.put("last_timestamp", timestamp);
        params.put("time_type", 1);
        params.put("chat_type", type);
        // Uses the doPost overload without the pageNum argument.
        ApiUtils.doPost(context, Constants.MSG_HISTORY_URL, token, params, MsgHistoryListModel.class, listener);
    }


    /**
     * 系统消息免打扰设置
     */
    public static void setSystemMsgDND(Context context,
                                       String token,
                                       int status,
                                       IHttpResponse<BooleanResultModel> listener) {
        // status is forwarded as given; no range check is made here.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("status", status);
        ApiUtils.doPost(context, Constants.SET_SYSTEM_MSG_DND_TIME_URL, token, params, BooleanResultModel.class, listener);
    }

    /**
     * 短信免打扰设置
     */
    public static void setSMSDND(Context context,
                                 String token,
                                 int open,
                                 IHttpResponse<BooleanResultModel> listener) {
        // open is forwarded unchanged as the only parameter to the SMS do-not-disturb endpoint.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("open", open);
        ApiUtils.doPost(context, Constants.SET_SMS_DND_URL, token, params, BooleanResultModel.class, listener);
    }

}
