/*
 * Push message receiver that sorts incoming payloads into student, chat and system types and lets
 * in-app handlers claim them before a notification is shown. Handlers register through addAction
 * and removeAction into static per-type priority queues shared by every receiver instance.
 * onMessage parses the payload and drops it when key fields are missing or no user is logged in.
 * Otherwise it routes the custom field through ActionRouter, updates NotificationHelper's records
 * and offers the result to the matching queue; a notification appears only when no handler returns
 * true. onBind forwards a successful binding to the backend, and the other callbacks only log.
 */
package com.dralania.org.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.org.App;
import com.dralania.org.action.ActionResult;
import com.dralania.org.action.ActionRouter;
import com.dralania.org.action.ChatMsgPayload;
import com.dralania.org.action.StudentMsgPayload;
import com.dralania.org.api.PushApi;

import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class PushReceiver extends PushMessageReceiver
{
    static final String TAG = PushReceiver.class.getSimpleName();

    /**
     * Each queue is created lazily by addAction the first time its type gets an action. Null means
     * nothing was ever registered for that type, and onMessage treats it like an empty queue.
     */
    private static PriorityQueue chatMsgQueue = null;
    private static PriorityQueue systemMsgQueue = null;
    private static PriorityQueue studentMsgQueue = null;

    /**
     * Used to Make PriorityQueue for PushAction sorting by priority.
     */
    static Comparator priorityComparator = new ActionPriorityComparator();

    /**
     * Type 1 is student, 2 is chat and 3 is system, matching the result types in onMessage; any
     * other type is ignored. Capacity 3 is only the initial size, and adding the same action twice
     * stores it twice.
     */
    public static void addAction(int type, PushAction action)
    {
        switch(type)
        {
            case 1:
                if (studentMsgQueue == null)
                {
                    studentMsgQueue = new PriorityQueue(3, priorityComparator);
                }
                studentMsgQueue.add(action);
                break;
            case 2:
                if (chatMsgQueue == null)
                {
                    chatMsgQueue = new PriorityQueue(3, priorityComparator);
                }
                chatMsgQueue.add(action);
                break;
            case 3:
                if (systemMsgQueue == null)
                {
                    systemMsgQueue = new PriorityQueue(3, priorityComparator);
                }
                systemMsgQueue.add(action);
                break;
        }
    }

    /**
     * Removes a single matching entry. An unknown type, or a queue that was never created, makes
     * this a no-op.
     */
    public static void removeAction(int type, PushAction action)
    {
        switch(type)
        {
            case 1:
                if (studentMsgQueue != null)
                {
                    studentMsgQueue.remove(action);
                }
                break;
            case 2:
                if (chatMsgQueue != null)
                {
                    chatMsgQueue.remove(action);
                }
                break;
            case 3:
                if (systemMsgQueue != null)
                {
                    systemMsgQueue.remove(action);
                }
                break;
        }
    }

    /**
     * method of binded.
     * @param context BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid 应用id
     * @param userId 标识用户id
     * @param channelId 绑定的频道id
     * @param requestId 请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId)
    {
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid
                + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;

        Log.v(TAG, responseString);

        // Only a successful bind (errorCode 0) is reported, which sends the push userId and
        // channelId with the current auth token. A failed bind is only logged.
        if (errorCode == 0)
        {
            PushApi.bindPushChannel(context, App.getInstance().getAuthToken(), userId, channelId, true, new BindCallback(this));
        }
    }

    /**
     * method of unbinded.
     * @param context BroadcastReceiver的执行Context
     * @param errorCode 取消绑定接口返回值，0 - 成功
     * @param requestId 请求id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Unbind and the tag callbacks only log their results and change no state.
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * method of setTags.
     * @param context BroadcastReceiver的执行Context
     * @param errorCode 设置标签的返回值，0表示成功
     * @param successTags 设置成功的tag列表
     * @param failTags 设置失败的tag列表,设置失败的列表
     * @param requestId 请求id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + successTags
                + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * method of delTags.
     * @param context BroadcastReceiver的执行Context
     * @param errorCode 删除标签的返回值，0表示成功
     * @param successTags 删除成功的tag列表
     * @param failTags 删除失败的tag列表
     * @param requestId 请求id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + successTags
                + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * method of listTags.
     * @param context BroadcastReceiver的执行Context
     * @param errorCode 查询Tag的返回值，0表示成功
     * @param tags 返回的列表
     * @param requestId 请求id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        Log.d(TAG, responseString);
    }

    /**
     * method of received a message from push service.
     * @param context BroadcastReceiver的执行Context
     * @param message 推送消息
     * @param customContentString 消息的自定义内容(附加字段)
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "message=\"" + message + "\" customContentString=" + customContentString;
        Log.v(TAG, messageString);

        try
        {
            // A null result or a missing field makes a later dereference throw. Like every other
            // failure here, that ends in the catch at the bottom and is only logged.
            PushModel model = JsonUtils.parseString(message, PushModel.class);
            if (model.custom_content == null)
            {
                Log.e(TAG, "custom content is null");
                return;
            }

            // TextUtils.isEmpty covers both null and empty titles, which fall back to an app
            // string resource. The description is used as it is.
            String title = TextUtils.isEmpty(model.title) ? context.getString(2131165887) : model.title;
            String content = model.description;
            String s = model.custom_content.s;
            // s is the routing key handed to ActionRouter. Without it, the message is dropped with
            // no notification.
            if (TextUtils.isEmpty(s))
            {
                Log.e(TAG, "s is null");
                return;
            }

            // While no user is logged in, messages are discarded entirely and no notification is
            // shown.
            if (!App.getInstance().isLoggedIn())
            {
                Log.e(TAG, "app not login");
                return;
            }

            ActionResult result = ActionRouter.route(context, s);
            // A result type of -1 ends handling silently.
            if (result.type == -1)
            {
                return;
            }

            // Types 1 to 3 line up with the queue numbers used by addAction. Any other type skips
            // the handlers and always shows a notification, passing 4 to showNotification.
            switch (result.type)
            {
                case 1:
                {
                    boolean isConsume = false;

                    // The cast assumes the router pairs type 1 with a StudentMsgPayload. A
                    // mismatch throws ClassCastException into the outer catch.
                    StudentMsgPayload payload = (StudentMsgPayload) result.payload;
                    // A count of 0 clears the stored student messages; any other count records
                    // payload.id instead. Either way, this happens before any handler runs.
                    if (payload.count == 0)
                    {
                        NotificationHelper.clearStudentMessages();
                    }
                    else
                    {
                        NotificationHelper.updateStudentMessages(payload.id, 0L);
                    }

                    if (studentMsgQueue != null)
                    {
                        // Actions are offered the result one by one. The first whose handler
                        // returns true consumes it and stops the loop, and the remaining actions
                        // never see it.
                        for (Object aStudentMsgQueue : studentMsgQueue) {
                            PushAction action = (PushAction) aStudentMsgQueue;
                            Log.v(TAG, "get student msg action:" + action.name + " doing");
                            boolean b = action.callback.handle(result);
                            if (b)
                            {
                                isConsume = true;
                                Log.v(TAG, "get student msg action:" + action.name + " consume");
                                break;
                            }
                        }
                    }

                    // The notification is shown only when no action consumed the message, which
                    // includes the case where no student action was ever registered.
                    if (!isConsume)
                    {
                        NotificationHelper.showNotification(context, 3, result.extra, title, content);
                    }
                    break;
                }
                case 2:
                {
                    boolean isConsume = false;
                    ChatMsgPayload payload = (ChatMsgPayload)result.payload;

                    long orgId;
                    // A non-negative orgId is used as the conversation id with role -1; a negative
                    // one falls back to userId with payload.userRole's value. The chosen id also
                    // feeds the chat notification: for example, orgId 12 gives 12, while orgId -1
                    // with userId 88 gives 88.
                    if (payload.orgId >= 0)
                    {
                        orgId = payload.orgId;
                        NotificationHelper.updateConversation(title, content, payload.orgId, -1, "");
                    }
                    else
                    {
                        orgId = payload.userId;
                        NotificationHelper.updateConversation(title, content, payload.userId, payload.userRole.value() ,"");
                    }

                    if (chatMsgQueue != null)
                    {
                        for (Object aChatMsgQueue1 : chatMsgQueue) {
                            PushAction action = (PushAction) aChatMsgQueue1;
                            Log.v(TAG, "chat msg action:" + action.name + " doing");
                            boolean b = action.callback.handle(result);
                            if (b) {
                                isConsume = true;
                                Log.v(TAG, "chat msg action:" + action.name + " consume");
                                break;
                            }
                        }
                    }

                    if (!isConsume)
                    {
                        NotificationHelper.showChatNotification(context, 1,
                                result.extra, orgId, title, content);
                    }
                    break;
                }
                case 3:
                {
                    boolean isConsume = false;

                    // System messages update no NotificationHelper records before the handlers are
                    // offered the result.
                    if (systemMsgQueue != null)
                    {
                        for (Object aSystemMsgQueue : systemMsgQueue) {
                            PushAction action = (PushAction) aSystemMsgQueue;
                            Log.v(TAG, "system msg action:" + action.name + " doing");
                            boolean b = action.callback.handle(result);
                            if (b) {
                                isConsume = true;
                                Log.v(TAG, "system msg action:" + action.name + " consume");
                                break;
                            }
                        }
                    }

                    if (!isConsume)
                    {
                        NotificationHelper.showNotification(context, 2, result.extra, title, content);
                    }
                    break;
                }
                default:
                {
                    // Types with no queue are shown directly, with 4 as the second argument.
                    NotificationHelper.showNotification(context, 4, result.extra, title, content);
                    break;
                }
            }

        }
        catch (Exception e)
        {
            // Any exception from parsing, routing, a handler or NotificationHelper is logged and
            // swallowed, so the broadcast ends without any further step, including the
            // notification.
            Log.e(TAG, "catch exception when parse msg, e:" + e.getLocalizedMessage());
        }


    }

    /**
     * method of notification arrived.
     * @param context BroadcastReceiver的执行Context
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description,
         String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        // The arrival and click of notifications displayed by the push service are only logged; no
        // routing or handlers run for them.
        Log.v(TAG, notifyString);
    }

    /**
     * method of notification clicked.
     * @param context BroadcastReceiver的执行Context
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
            String customContentString) {
        String notifyString = "title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.v(TAG, notifyString);
    }

}
