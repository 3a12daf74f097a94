/*
 * Receives push messages from the push library's Xiaomi channel, parses the JSON payload into a
 * PushModel, and routes it by the action type that ActionUtils decodes from custom_content.s. Chat
 * and student-fetch actions first fire an event through PushUtils. Chat, student-fetch and system
 * actions are then offered to processors kept in per-type static queues, and a notification is
 * shown only if none of them consumes the message. Unless handling returned early, receive or open
 * statistics are then reported according to the message type. The static register and unregister
 * methods fill and drain the same queues the receive path reads.
 */
package com.dralania.org.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPushMessage;
import com.baijiahulian.common.push.xiaomi.BJXiaomiBaseMessageReceiver;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.api.PushApi;
import com.dralania.org.api.model.SubLoginModel;

import java.util.Comparator;
import java.util.PriorityQueue;

public class PushXiaomiMessageReceiver extends BJXiaomiBaseMessageReceiver {

    private static final String TAG = PushXiaomiMessageReceiver.class.getSimpleName();


    @Override
    protected void onReceivePushMessage(Context context, BJPushMessage bjPushMessage) {

        Log.e(TAG, bjPushMessage.platform.name() + ":" + bjPushMessage.message);
        String messageString = "message=\"" + bjPushMessage.message;
        Log.v(TAG, messageString);

        // Declared outside the try so the statistics step after the catch can read it; it stays
        // null if parsing throws, which suppresses reporting.
        PushModel pushModel = null;
        try {

            pushModel = JsonUtils.parseString(bjPushMessage.message, PushModel.class);
            // Later steps all read custom_content, so a missing one ends handling here, before any
            // statistics are reported.
            if (pushModel.custom_content == null) {
                Log.e(TAG, "custom content is null");
                return;
            }

            // An empty title falls back to a localized default string; the description becomes the
            // notification ticker.
            String title = TextUtils.isEmpty(pushModel.title) ? context.getString(R.string.push_new_im_msg) :
                    pushModel.title;
            String ticker = pushModel.description;

            // s holds the action string that ActionUtils decodes into a type and typed params.
            String s = pushModel.custom_content.s;

            if (TextUtils.isEmpty(s)) {
                Log.e(TAG, "s is null");
                return;
            }
            // This return and the ones below also skip the statistics report at the end of the
            // method.
            if (!App.getInstance().isLogin()) {
                //未登录，不处理
                Log.e(TAG, "app not login");
                return;
            }

            //处理相应action
            ActionUtils.ParseResult result = ActionUtils.parseActionIntent(context, s);
            // -1 表示不能识别的action，不处理，只做统计上报
            if (result.type != -1) {

                // Chat (2) and system (3) actions need IM permission; student-fetch (1) does not.
                if (result.type == 2 || result.type == 3) {
                    if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_IM)) {
                        //没有im权限，不处理
                        return;
                    }
                }

                switch (result.type) {
                    case 2:
                        //聊天消息，发送到im模块
                        ActionUtils.MsgParam msgParam = (ActionUtils.MsgParam) result.params;

                        long userRang;
                        // A non-negative group id marks a group conversation: groupId 7 targets 7
                        // with role -1, while groupId -1 falls back to the user id and that user's
                        // role value.
                        if (msgParam.groupId >= 0) {
                            userRang = msgParam.groupId;
                            PushUtils.sendNewIMEvent(title, ticker, msgParam.groupId, -1, "");
                        } else {
                            userRang = msgParam.userId;
                            PushUtils.sendNewIMEvent(title, ticker, msgParam.userId, msgParam.userRole.value(), "");
                        }

                        boolean chatIsConsume = false;
                        // The queue exists only once a processor has registered, so null means no
                        // listeners. Processors are tried one at a time, and the first one
                        // returning true consumes the message and stops the loop.
                        if (mPqChatMsg != null) {

                            for (ActionProcessor ap : mPqChatMsg) {
                                Log.v(TAG, "chat msg action:" + ap.priority + " doing");
                                boolean ret = ap.processor.doAction(result);
                                if (ret) {
                                    Log.v(TAG, "chat msg action:" + ap.priority + " consume");
                                    chatIsConsume = true;
                                    break;
                                }
                            }
                        }

                        //添加通知
                        if (!chatIsConsume) {
                            // Only unconsumed chat messages produce a notification, addressed to
                            // the group or user id chosen above.
                            PushUtils.showNotification(context, 1, s, userRang, title, ticker,
                                    pushModel.custom_content.cc, "" + bjPushMessage.platform.getId());
                        }
                        break;
                    case 1:
                        //拉新消息
                        ActionUtils.GetStudentParam param = (ActionUtils.GetStudentParam) result.params;
                        // Param type 0 fires the new-student event; any other value fires the
                        // selection event with the order number.
                        if (param.type == 0) {
                            PushUtils.sendNewGetStudentEvent();
                        } else {
                            PushUtils.sendStudentSelectEvent(param.orderNumber, 0);
                        }

                        // Same consume-or-notify pattern as chat, using the student-fetch queue.
                        boolean isConsume = false;
                        if (mPqGetStudentMsg != null) {
                            for (ActionProcessor ap : mPqGetStudentMsg) {
                                Log.v(TAG, "get student msg action:" + ap.priority + " doing");
                                boolean ret = ap.processor.doAction(result);
                                if (ret) {
                                    Log.v(TAG, "get student msg action:" + ap.priority + " consume");
                                    isConsume = true;
                                    break;
                                }
                            }
                        }

                        if (!isConsume) {
                            PushUtils.showNotification(context, 3, s, title,
                                    ticker, pushModel.custom_content.cc, "" + bjPushMessage.platform.getId());
                        }
                        break;
                    // System actions fire no event; they go straight to their processors.
                    case 3:

                        boolean isConsume2 = false;
                        if (mPqSystemMsg != null) {
                            for (ActionProcessor ap : mPqSystemMsg) {
                                Log.v(TAG, "system msg action:" + ap.priority + " doing");
                                boolean ret = ap.processor.doAction(result);
                                if (ret) {
                                    Log.v(TAG, "system msg action:" + ap.priority + " consume");
                                    isConsume2 = true;
                                    break;
                                }
                            }
                        }

                        if (!isConsume2) {
                            PushUtils.showNotification(context, 2, s,
                                    title, ticker, pushModel.custom_content.cc,
                                    "" + bjPushMessage.platform.getId());
                        }
                        break;
                    // Recognised types other than 1 to 3 skip processors and always notify.
                    default:
                        PushUtils.showNotification(context, 4, s,
                                title, ticker, pushModel.custom_content.cc, "" + bjPushMessage.platform.getId());
                        break;
                }
            }

        } catch (Exception e) {
            // Any failure, including a null result from parsing, is logged and swallowed, so
            // control still falls through to the statistics step.
            Log.e(TAG, "catch exception when parse msg, e:" + e.getLocalizedMessage());

        }

        // Pass-through and notification-arrived messages are both reported as receive, and a click
        // is reported as open. Unrecognised actions (type -1) also reach this point.
        if (bjPushMessage.type == BJPushMessage.MessageType.PassThrough) {

            //上报统计
            if (pushModel != null) {
                Log.e(TAG, bjPushMessage.platform.name() + "上报");
                PushApi.pushStatistics(App.getInstance(), App.getInstance().getUserToken(), "receive", pushModel.custom_content.cc, bjPushMessage.platform.getId() + "");
            }
        } else if (bjPushMessage.type == BJPushMessage.MessageType.NotificationMessageArrived) {
            if (pushModel != null) {
                Log.e(TAG, bjPushMessage.platform.name() + "上报");
                PushApi.pushStatistics(App.getInstance(), App.getInstance().getUserToken(), "receive", pushModel.custom_content.cc, bjPushMessage.platform.getId() + "");
            }
        } else if (bjPushMessage.type == BJPushMessage.MessageType.NotificationClick) {

            if (pushModel != null) {
                PushApi.pushStatistics(App.getInstance(), App.getInstance().getUserToken(), "open", pushModel.custom_content.cc, bjPushMessage.platform.getId() + "");
            }
        }
    }

    @Override
    public void onStarted(Context context, BJPlatformType bjPlatformType, String bjRegId, String bjUserId) {
        Log.e(TAG, bjPlatformType.name() + bjRegId + ":" + bjUserId);
        // Push info is resent only when the registration id differs from the one stored for this
        // platform.
        if (PushManager.getInstance().isPushIdChanged(bjPlatformType.getName(), bjRegId)) {
            PushManager.getInstance().sendPushInfo(bjPlatformType);
        }
    }


    /**
     * Per-action-type processor queues, static so registrations span receiver instances; each is
     * null until the first registration of its type.
     */
    private static PriorityQueue<ActionProcessor> mPqGetStudentMsg;
    private static PriorityQueue<ActionProcessor> mPqChatMsg;
    private static PriorityQueue<ActionProcessor> mPqSystemMsg;


    /**
     * Orders processors by ascending priority, so the smallest value sits at the queue head; equal
     * priorities compare as 0.
     */
    static Comparator<ActionProcessor> mActionComparator = new Comparator<ActionProcessor>() {
        //return 负数 - 小于，0-等于， 正数-大于
        @Override
        public int compare(ActionProcessor o1, ActionProcessor o2) {
            if (o1.priority > o2.priority) {
                return 1;
            } else if (o1.priority < o2.priority) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * type must be 1 (student fetch), 2 (chat) or 3 (system), matching the action types read on
     * receive; other values are ignored. Each queue is created lazily with initial capacity 3,
     * which only sizes its backing storage.
     */
    public static void registerActionProcess(int type, ActionProcessor actionProcessor) {
        switch (type) {
            case 1:
                if (mPqGetStudentMsg == null) {
                    mPqGetStudentMsg = new PriorityQueue<>(3, mActionComparator);
                }
                mPqGetStudentMsg.add(actionProcessor);
                break;
            case 2:
                if (mPqChatMsg == null) {
                    mPqChatMsg = new PriorityQueue<>(3, mActionComparator);
                }
                mPqChatMsg.add(actionProcessor);
                break;
            case 3:
                if (mPqSystemMsg == null) {
                    mPqSystemMsg = new PriorityQueue<>(3, mActionComparator);
                }
                mPqSystemMsg.add(actionProcessor);
            default:
                break;
        }
    }

    /**
     * Removes one matching processor from the queue for type; a missing queue or processor leaves
     * everything unchanged.
     */
    public static void unregisterActionProcess(int type, ActionProcessor actionProcessor) {
        switch (type) {
            case 1:
                if (mPqGetStudentMsg != null) {
                    mPqGetStudentMsg.remove(actionProcessor);
                }
                break;
            case 2:
                if (mPqChatMsg != null) {
                    mPqChatMsg.remove(actionProcessor);
                }
                break;
            case 3:
                if (mPqSystemMsg != null) {
                    mPqSystemMsg.remove(actionProcessor);
                }
            default:
                break;
        }
    }

}
