/*
 * Receives push payloads from the push library, parses them into PushModel and routes each one by
 * the action type that ActionUtils parses from custom_content.s. For get-student (1) and chat (2)
 * actions it first posts an app event through PushUtils; system (3) actions post none. For all
 * three it then offers the parsed result to the processors registered for that type in static
 * priority queues, and shows a notification only when none of them consumes it. Processors are
 * added and removed with registerActionProcess and unregisterActionProcess, whose type codes match
 * the parsed action types. After routing, a receive or open statistic is reported for the payload.
 */
package com.dralania.org.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPushMessage;
import com.baijiahulian.common.push.receiver.BJPushReceiver;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.api.PushApi;
import com.dralania.org.api.model.SubLoginModel;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

public class PushMessageReceiver extends BJPushReceiver {

    private static final String TAG = PushMessageReceiver.class.getSimpleName();
    /**
     * Processor queues for get-student, chat and system actions. Each stays null until the first
     * registerActionProcess call for its type, so every reader must null-check it first.
     */
    private static PriorityQueue<ActionProcessor> mPqGetStudentMsg;
    private static PriorityQueue<ActionProcessor> mPqChatMsg;
    private static PriorityQueue<ActionProcessor> mPqSystemMsg;

    /**
     * Orders processors by ascending priority value. For example, priorities 1 and 5 compare to
     * -1, so the processor with the smaller number sits at the head of the queue.
     */
    static Comparator<ActionProcessor> mActionComparator = new Comparator<ActionProcessor>() {
        @Override
        public int compare(ActionProcessor o1, ActionProcessor o2) {
            int p1 = o1.priority;
            int p2 = o2.priority;
            return p1 > p2 ? 1 : (p1 < p2 ? -1 : 0);
        }

    };

    @Override
    protected void onReceivePushMessage(Context context, BJPushMessage bjPushMessage) {

        Log.v(TAG, "message=\"" + bjPushMessage.message);
        PushModel model = null;
        try {
            // A parse failure throws into the catch below and leaves model null, which also skips
            // the statistics report at the end.
            model = JsonUtils.parseString(bjPushMessage.message, PushModel.class);
            // Each return inside this try leaves the whole method. Pushes with no custom content,
            // no link, a logged-out user or no IM permission are neither routed nor reported to
            // statistics.
            if (model.custom_content == null) {
                Log.e(TAG, "custom content is null");
                return;
            }

            String title;
            // A push with no title falls back to the generic new-message string resource.
            if (TextUtils.isEmpty(model.title)) {
                title = context.getString(R.string.push_new_im_msg);
            } else {
                title = model.title;
            }
            String msg = model.description;
            // s is the link that parseActionIntent turns into a type and parameters. It is also
            // stored in the notification so that a click can parse it again.
            String s = model.custom_content.s;
            if (TextUtils.isEmpty(s)) {
                Log.e(TAG, "s is null");
                return;
            }

            if (!App.getInstance().isLogin()) {
                Log.e(TAG, "app not login");
                return;
            }

            boolean isProcess = false;
            ActionUtils.ParseResult pr = ActionUtils.parseActionIntent(context, s);
            // Type -1 means the link was not understood. Such pushes show nothing but still fall
            // through to the statistics report.
            if (pr.type != -1) {
                // chat (2) and system (3) messages require IM permission
                if ((pr.type == 2 || pr.type == 3)
                        && !App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_IM)) {
                    return;
                }

                // The parsed types map to different notification constants. Type 2 becomes
                // TYPE_CHAT_MSG (1), type 1 becomes TYPE_GET_STUDENT (3) and type 3 becomes
                // TYPE_SYSTEM_MSG (2).
                switch (pr.type) {
                    case 2:
                        ActionUtils.MsgParam params = (ActionUtils.MsgParam) pr.params;
                        long id;
                        // A non-negative groupId marks a group chat, so the group id is used and
                        // role -1 tells sendNewIMEvent to leave the role unset. Otherwise the
                        // user's id and role are sent. For groupId 12, id becomes 12.
                        if (params.groupId >= 0) {
                            id = params.groupId;
                            PushUtils.sendNewIMEvent(title, msg, params.groupId, -1, "");
                        } else {
                            id = params.userId;
                            PushUtils.sendNewIMEvent(title, msg, params.userId, params.userRole.value(), "");

                        }
                        isProcess = false;
                        if (null != mPqChatMsg) {
                            for (ActionProcessor ap : mPqChatMsg) {
                                Log.v(TAG, "chat msg action:" + ap.priority + " doing");
                                // The first processor whose doAction returns true consumes the
                                // push and ends the loop. Later processors never see it, and no
                                // notification is shown.
                                if (ap.processor.doAction(pr)) {
                                    Log.v(TAG, "chat msg action:" + ap.priority + " consume");
                                    isProcess = true;
                                    break;
                                }
                            }
                        }

                        // The conversation id goes in as the param, so PushUtils can remember it
                        // and later clear the notification only for that conversation.
                        if (!isProcess) {
                            // show push msg
                            PushUtils.showNotification(context, PushUtils.TYPE_CHAT_MSG, s, id, title, msg, model.custom_content.cc,
                                    bjPushMessage.platform.getId() + "");
                        }

                        break;
                    case 1:
                        ActionUtils.GetStudentParam params1 = (ActionUtils.GetStudentParam) pr.params;
                        // A GetStudentParam type of 0 signals a new request. Any other value is
                        // sent as a student selection for the order number, with the teacher id
                        // set to 0.
                        if (params1.type == 0) {
                            PushUtils.sendNewGetStudentEvent();
                        } else {
                            PushUtils.sendStudentSelectEvent(params1.orderNumber, 0);
                        }

                        isProcess = false;
                        if (null != mPqGetStudentMsg) {
                            for (ActionProcessor ap : mPqGetStudentMsg) {
                                Log.v(TAG, "get student msg action:" + ap.priority + " doing");
                                if (ap.processor.doAction(pr)) {
                                    Log.v(TAG, "get student msg action:" + ap.priority + " consume");
                                    isProcess = true;
                                    break;
                                }
                            }
                        }

                        if (!isProcess) {
                            // show push msg
                            PushUtils.showNotification(context, PushUtils.TYPE_GET_STUDENT, s, title, msg, model.custom_content.cc,
                                    bjPushMessage.platform.getId() + "");
                        }

                        break;
                    case 3:
                        isProcess = false;
                        if (null != mPqSystemMsg) {
                            for (ActionProcessor ap : mPqSystemMsg) {
                                Log.v(TAG, "system msg action:" + ap.priority + " doing");
                                if (ap.processor.doAction(pr)) {
                                    Log.v(TAG, "system msg action:" + ap.priority + " consume");
                                    isProcess = true;
                                    break;
                                }
                            }
                        }

                        if (!isProcess) {
                            PushUtils.showNotification(context, PushUtils.TYPE_SYSTEM_MSG, s, title, msg, model.custom_content.cc,
                                    bjPushMessage.platform.getId() + "");
                        }

                        break;
                    // Any other parsed type skips events and processors and shows a generic
                    // notification.
                    default:
                        PushUtils.showNotification(context, PushUtils.TYPE_OTHER, s, title, msg, model.custom_content.cc,
                                bjPushMessage.platform.getId() + "");
                        break;
                }
            }

        } catch (Exception e) {
            // Exceptions from parsing or routing are logged and swallowed. If model was already
            // parsed, the statistics below still run.
            Log.e(TAG, "catch exception when parse msg, e:" + e.getLocalizedMessage());
        }

        // Pass-through messages and arrived notifications report "receive", clicks report "open",
        // and other message types report nothing. The platform id is sent as a decimal string.
        if (bjPushMessage.type == BJPushMessage.MessageType.PassThrough) {
            if (model != null) {
                Log.e(TAG, bjPushMessage.platform.name() + "上报");
                PushApi.pushStatistics(App.getInstance(), App.getInstance().getUserToken(), "receive", model.custom_content.cc, bjPushMessage.platform.getId() + "");
            }

        } else if (bjPushMessage.type == BJPushMessage.MessageType.NotificationMessageArrived) {
            if (model != null) {
                Log.e(TAG, bjPushMessage.platform.name() + "上报");
                PushApi.pushStatistics(App.getInstance(), App.getInstance().getUserToken(), "receive", model.custom_content.cc, bjPushMessage.platform.getId() + "");
            }

        } else if (bjPushMessage.type == BJPushMessage.MessageType.NotificationClick) {
            if (model != null) {
                PushApi.pushStatistics(App.getInstance(), App.getInstance().getUserToken(), "open", model.custom_content.cc, bjPushMessage.platform.getId() + "");
            }
        }
    }

    /**
     * Takes the platform's registration id and asks PushManager whether it differs from the one
     * stored for this platform name. sendPushInfo is called only when it does.
     */
    @Override
    public void onStarted(Context context, BJPlatformType platform, String pushId, String userId) {
        Log.e(TAG, platform.name() + pushId + ":" + userId);
        if (PushManager.getInstance().isPushIdChanged(platform.getName(), pushId)) {
            PushManager.getInstance().sendPushInfo(platform);
        }
    }

    /**
     * Adds a processor to the queue for type 1, 2 or 3 and creates that queue on first use; the
     * initial capacity of 3 is not a limit. Other types are ignored, and adding the same processor
     * twice stores it twice.
     */
    public static void registerActionProcess(int type, ActionProcessor process) {
        switch (type) {
            case 2:
                if (null == mPqChatMsg) {
                    mPqChatMsg = new PriorityQueue<>(3, mActionComparator);
                }
                mPqChatMsg.add(process);
                break;
            case 1:
                if (null == mPqGetStudentMsg) {
                    mPqGetStudentMsg = new PriorityQueue<>(3, mActionComparator);
                }
                mPqGetStudentMsg.add(process);
                break;
            case 3:
                if (null == mPqSystemMsg) {
                    mPqSystemMsg = new PriorityQueue<>(3, mActionComparator);
                }
                mPqSystemMsg.add(process);
                break;
        }
    }

    /**
     * Removes one matching entry from the queue for the given type. Unknown types, queues never
     * created and processors not present are all ignored.
     */
    public static void unregisterActionProcess(int type, ActionProcessor process) {
        switch (type) {
            case 2:
                if (null != mPqChatMsg) {
                    mPqChatMsg.remove(process);
                }
                break;
            case 1:
                if (null != mPqGetStudentMsg) {
                    mPqGetStudentMsg.remove(process);
                }
                break;
            case 3:
                if (null != mPqSystemMsg) {
                    mPqSystemMsg.remove(process);
                }
                break;
        }
    }
}
