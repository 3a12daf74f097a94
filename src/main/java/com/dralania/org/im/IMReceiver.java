/*
 * Receives IM manager events and turns them into app-wide bus events, a sound-and-vibration alert
 * for new messages, and a logout when a login conflicts. It is a lazily created singleton that
 * holds the audio, ringtone and vibrator services taken from the application object. onEvent
 * dispatches on the event kind. Any exception thrown while handling an event is caught and logged,
 * so it does not reach the caller.
 */
package com.dralania.org.im;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.event.BJIMEvent;
import com.baijiahulian.hermes.models.IMCmdMessageBody;
import com.baijiahulian.hermes.models.IMMessageBody;
import com.dralania.org.App;
import com.dralania.org.api.Constants;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.event.GetStudentCountEvent;
import com.dralania.org.event.IMBeLogoutEvent;
import com.dralania.org.event.IMContactChangedEvent;
import com.dralania.org.event.IMConversationChangedEvent;
import com.dralania.org.event.IMConversationSyncFinishedEvent;
import com.dralania.org.event.IMGroupInfoChangedEvent;
import com.dralania.org.event.IMRecommendStudentEvent;
import com.dralania.org.event.IMUserInfoChangedEvent;
import com.dralania.org.event.OrderActionEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class IMReceiver implements BJIMManager.BJIMEventListener {
    private static final String TAG = IMReceiver.class.getSimpleName();

    private Context mContext;
    private Ringtone mRingtone;
    private Vibrator mVibrator;
    private AudioManager mAudioManager;

    /**
     * Created on the first getInstance call. Later calls return the same instance, and their
     * context argument is ignored.
     */
    private static IMReceiver mInstance;

    /**
     * The system services come from the application object, not from the context passed to
     * getInstance.
     */
    private IMReceiver() {
        mAudioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mRingtone = RingtoneManager.getRingtone(App.getInstance(), notification);
        mVibrator = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static IMReceiver getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IMReceiver();
            mInstance.init(context);
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void onEvent(BJIMEvent imEvent) {
        try {
            switch (imEvent.event) {
                case EventConversationListChanged: // 会话列表变化
                    // The event data is cast to the expected list type. If the data has another
                    // type, the ClassCastException is caught at the bottom of onEvent.
                    List<com.baijiahulian.hermes.dao.Conversation> changedList = (List<Conversation>) imEvent.data;
                    IMConversationChangedEvent conversationChangedEvent = new IMConversationChangedEvent();
                    conversationChangedEvent.changedList = changedList;
                    EventUtils.postEvent(conversationChangedEvent);
                    break;
                case EventContactChanged: // 联系人信息变化
                    EventUtils.postEvent(new IMContactChangedEvent());
                    break;
                case EventUserChanged: // 用户信息变化
                    EventUtils.postEvent(new IMUserInfoChangedEvent());
                    break;
                case EventGroupChanged: // 群信息变化
                    EventUtils.postEvent(new IMGroupInfoChangedEvent());
                    break;
                case EventConversationSyncFinished: // 会话同步完毕
                    EventUtils.postEvent(new IMConversationSyncFinishedEvent());
                    break;
                case EventNewMessage:
                    List<IMMessage> messageList = (List<IMMessage>)imEvent.data;
                    Log.v(TAG, "new msg:" + (messageList == null ? "null" : messageList.size()));
                    // No alert is considered at all unless the app's message-sound setting is on.
                    if(App.getInstance().getMessageSound()) {
                        // flag becomes true if either cached value is missing, or if any message's
                        // sender id or role differs from the cached pair. For example, with
                        // chat_id "42" and chat_role "0", a batch sent entirely by sender 42 with
                        // role value 0 raises no alert.
                        boolean flag = false;
                        String chatId = App.getInstance().getCache("chat_id");
                        String chatRole = App.getInstance().getCache("chat_role");
                        if(chatId == null || chatRole == null) {
                            flag = true;
                        } else {
                            for(IMMessage msg: messageList) {
                                if(!chatId.equals(String.valueOf(msg.getSender())) ||
                                        !chatRole.equals(String.valueOf(msg.getSender_r().value()))) {
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        // The alert plays only when the ringer is not silent and the ringtone is
                        // not already playing, so overlapping events give one sound at a time. The
                        // vibration pattern waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates
                        // 120 ms, and -1 means it does not repeat.
                        if(flag && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && !mRingtone.isPlaying()) {
                            mRingtone.play();
                            mVibrator.vibrate(new long[] {0, 180, 80, 120}, -1);
                        }
                    }
                    break;
                case EventNewCMDMessage:
                    ArrayList<IMMessage> cmdMessageList = (ArrayList<IMMessage>) imEvent.data;
                    int cmdMsgCount = cmdMessageList.size();
                    for (int i = 0; i < cmdMsgCount; i++) {
                        IMMessage message = cmdMessageList.get(i);
                        IMMessageBody msgBody = message.getMessageBody();
                        if (msgBody instanceof IMCmdMessageBody) {
                            IMCmdMessageBody cmdMsgBody = (IMCmdMessageBody) msgBody;
                            // The payload must parse as a JSON object. Any other payload throws,
                            // and the catch below then skips the rest of the list.
                            JsonObject in = new JsonParser().parse(cmdMsgBody.getPayload()).getAsJsonObject();
                            if (in == null) {
                                continue;
                            }

                            // A missing "action" key throws and is caught below. An empty action
                            // breaks out of the for loop, so the remaining command messages in
                            // this list are skipped.
                            String action = in.get("action").getAsString();
                            if (StringUtils.isEmpty(action)) {
                                break;
                            }

                            // Each known action maps to one bus event. Unknown actions post
                            // nothing, and the loop moves on to the next message.
                            if ("new_lead_dispatch".equals(action)) {
                                EventUtils.postEvent(new IMRecommendStudentEvent());
                            } else if ("new_order_action".equals(action)) {
                                EventUtils.postEvent(new OrderActionEvent());
                            } else if ("new_opportunity_action".equals(action)) {
                                EventUtils.postEvent(new GetStudentCountEvent());
                            } else if ("new_comment".equals(action)) {
                                EventUtils.postEvent(new ActionEvent(Constants.ActionType.COMMENT_NEW));
                            }
                        }
                    }
                    break;
                case EventLoginConflict:
                    Log.v(TAG, "login conflict");
                    // The session ends, as on the app server's conflict answer, and the logout event
                    // is posted only while the app considers itself logged in. It is sticky, so a
                    // subscriber registering later still receives it.
                    if (App.getInstance().isLogin()) {
                        App.getInstance().logoutOnly();
                        EventUtils.postStickyEvent(new IMBeLogoutEvent());
                    }
                    break;
            }
        } catch (Exception e) {
            // Failures are only logged, so events that had not yet been posted for this IM event
            // are dropped.
            Log.e(TAG, "catch exception in im event, e:" + e.getLocalizedMessage());
        }
    }
}
