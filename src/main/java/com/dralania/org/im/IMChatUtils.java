/*
 * Sends one text message to many single users or many groups and reports batch progress through a
 * callback, and also turns a received message into a short preview string. Each batch shares one
 * MultiMsgInfo between its send listener and a static Handler. Send results are posted to the
 * handler, which counts successes and calls onProgress until the count reaches the recipient
 * total, then calls onSuccess. Before each send, the receiver user or group is looked up through
 * the IM manager.
 */
package com.dralania.org.im;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.models.IMCardMessageBody;
import com.baijiahulian.hermes.models.IMEmojiMessageBody;
import com.baijiahulian.hermes.models.IMMessageFactory;
import com.baijiahulian.hermes.models.IMNotificationMessageBody;
import com.baijiahulian.hermes.models.IMTxtMessageBody;
import com.dralania.org.R;

public class IMChatUtils {
    private static final String TAG = IMChatUtils.class.getSimpleName();
    /**
     * Message codes the handler switches on, with the batch's MultiMsgInfo as the message object.
     */
    private static final int HANDLE_SEND_SUCCESS = 1;
    private static final int HANDLE_SEND_FAILED = 2;

    public interface IMultiMsgCallBack {
        public void onProgress(int sendNum);
        public void onSuccess();
        public void onError();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class.
     * All result messages are handled there one at a time, so the shared counter is only changed
     * on that thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MultiMsgInfo info = (MultiMsgInfo) msg.obj;
            switch (msg.what) {
                case HANDLE_SEND_SUCCESS:
                    // With 3 recipients, the first two successes call onProgress(1) and
                    // onProgress(2), and the third calls onSuccess. A failure does not add to
                    // sendNum, so once any send fails the count cannot reach totalNum and
                    // onSuccess is not called for that batch.
                    info.sendNum++;
                    if (info.sendNum == info.totalNum) {
                        info.callBack.onSuccess();
                    } else {
                        info.callBack.onProgress(info.sendNum);
                    }
                    break;
                // Posted for each recipient whose send completes with a non-zero code.
                case HANDLE_SEND_FAILED:
                    info.callBack.onError();
                    break;
            }
        }
    };

    /**
     * Holds per-batch state: the count of successful sends so far, the number of recipients, and
     * the caller's callback.
     */
    public static class MultiMsgInfo {
        public String key;
        public int sendNum;
        public int totalNum;
        public IMultiMsgCallBack callBack;
    }

    /**
     * The role enum is passed as its numeric value. In the group path that number is not used,
     * because sendTextMessageToGroup supplies the ANONYMOUS role itself.
     */
    public static void sendMultiTextMessageToOne(long[] eid, IMConstants.IMMessageUserRole role, String msg, IMultiMsgCallBack callBack) {
        sendMultiTextMessage(eid, role.value(), msg, callBack, false);
    }

    public static void sendMultiTextMessageToGroup(long[] eid, String msg, IMultiMsgCallBack callBack) {
        sendMultiTextMessage(eid, 0, msg, callBack, true);
    }

    private static void sendMultiTextMessage(long[] eid, int role, String msg, IMultiMsgCallBack callBack, boolean isGroup) {
        // A null id array or null callback returns without sending anything and without calling
        // back.
        if (eid == null || callBack == null)
            return;

        final MultiMsgInfo info = new MultiMsgInfo();
        info.key = String.valueOf(System.currentTimeMillis());
        info.sendNum = 0;
        info.totalNum = eid.length;
        info.callBack = callBack;

        // One listener serves every recipient in the batch and passes the same info to the
        // handler, so all results update one counter.
        BJIMManager.SendMessageListener sendMsgListener = new BJIMManager.SendMessageListener() {
            @Override
            public void onSendMessage(int code, String message) {
                // Only code 0 counts as delivered. Any other code posts a failure to the handler.
                if (code == 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(HANDLE_SEND_SUCCESS, 0, 0, info));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(HANDLE_SEND_FAILED, 0, 0, info));
                }
            }
        };

        if (isGroup) {
            for (long id : eid) {
                sendTextMessageToGroup(id, msg, sendMsgListener);
            }
        } else {
            for (long id : eid) {
                sendTextMessageToOne(id, msg, role, sendMsgListener);
            }
        }

        // An empty batch has no send results to wait for, so it completes here.
        if (info.totalNum == 0) {
            callBack.onSuccess();
        }
    }

    public static void sendTextMessageToOne(long eid, String msg, int role, BJIMManager.SendMessageListener listener) {
        sendTextMessage(eid, msg, CHAT_TYPE_SINGLE, role, listener);
    }

    public static void sendTextMessageToGroup(long eid, String msg, BJIMManager.SendMessageListener listener) {
        sendTextMessage(eid, msg, CHAT_TYPE_GROUP, IMConstants.IMMessageUserRole.ANONYMOUS.value(), listener);
    }

    private static void sendTextMessage(long eId, String msg, int type, int role, final BJIMManager.SendMessageListener listener) {
        final IMMessage imMessage = IMMessageFactory.createTxtMessage(msg);

        if (type == CHAT_TYPE_SINGLE) {
            // The receiver can be set in two places: the lookup listener sets it and sends, and a
            // non-null direct return from getUser also sets it and sends at once. Both work on the
            // same imMessage.
            User user = BJIMManager.getInstance().getUser(eId, IMConstants.IMMessageUserRole.valueOf(role), new BJIMManager.GetUserInfoListener() {
                @Override
                public void onGetUserInfo(User user) {
                    imMessage.setReceiveUser(user);
                    BJIMManager.getInstance().sendMessage(imMessage, listener);
                }
            });
            if (user != null) {
                imMessage.setReceiveUser(user);
                BJIMManager.getInstance().sendMessage(imMessage, listener);
            }
        } else {
            // Groups follow the same two-path lookup as users: the listener and a non-null direct
            // return from getGroup each set the receiver and send.
            Group group = BJIMManager.getInstance().getGroup(eId, new BJIMManager.GetGroupInfoListener() {
                @Override
                public void onGetGroupInfo(Group group) {
                    imMessage.setReceiveGroup(group);
                    BJIMManager.getInstance().sendMessage(imMessage, listener);
                }
            });
            if (group != null) {
                imMessage.setReceiveGroup(group);
                BJIMManager.getInstance().sendMessage(imMessage, listener);
            }
        }
    }

    /**
     * Chat-type values that sendTextMessage compares against to choose a user or group receiver.
     */
    public static final int CHAT_TYPE_GROUP = 1;
    public static final int CHAT_TYPE_SINGLE = 2;

    /**
     * Types not listed here yield "". Notification text has its anchor tags removed, so "<a
     * href=x>Open</a> now" becomes "Open now". Card titles and emoji names are wrapped in
     * brackets, so a title of "Course" becomes "[Course]".
     */
    public static String getMsgContent(Context context, IMMessage msg) {
        String content = "";

        IMConstants.IMMessageType type = msg.getMsg_t();
        switch (type) {
            case TXT:
                IMTxtMessageBody txtMessageBody = (IMTxtMessageBody) msg.getMessageBody();
                content = txtMessageBody.getContent();
                break;
            case IMG:
                content = context.getString(R.string.picture);
                break;
            case AUDIO:
                content = context.getString(R.string.voice);
                break;
            case LOCATION:
                content = context.getString(R.string.location);
                break;
            case NOTIFICATION:
                IMNotificationMessageBody imNotificationMessageBody = (IMNotificationMessageBody) msg.getMessageBody();
                content = imNotificationMessageBody.getContent().replaceAll("<a[^>]+>", "").replaceAll("</a>","");
                break;
            case CARD:
                IMCardMessageBody cardMessageBody = (IMCardMessageBody) msg.getMessageBody();
                content = "[" + cardMessageBody.getTitle() + "]";
                break;
            case EMOJI:
                IMEmojiMessageBody emojiMessageBody = (IMEmojiMessageBody) msg.getMessageBody();
                content = "[" + emojiMessageBody.getName() + "]";
                break;
        }
        return content;
    }
}
