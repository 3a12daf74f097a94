/*
 * Abstract broadcast receiver that turns push-platform events into one set of callbacks for the
 * app's subclass. onReceive routes by action: the three actions sent by BJPushBroadCastSender are
 * unpacked into onSetTag, onDelTag or handlePushId, and any other intent is offered in turn to the
 * Getui, JPush, Baidu and Huawei processors, each of which is handed this receiver. handlePushId
 * and handleReceiveMessage both load the static BJPush.pushOptions from storage when it is null,
 * then read it. handlePushId reports only a changed push ID, and handleReceiveMessage unwraps,
 * optionally filters, then forwards each message.
 */
package com.baijiahulian.common.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPush;
import com.baijiahulian.common.push.BJPushMessage;
import com.baijiahulian.common.push.baidu.BJBaiduReceiverProcessor;
import com.baijiahulian.common.push.base.log.BJLog;
import com.baijiahulian.common.push.base.time.BJTimeUtils;
import com.baijiahulian.common.push.getui.BJGetuiReceiverProcessor;
import com.baijiahulian.common.push.huawei.BJHuaweiReceiverProcessor;
import com.baijiahulian.common.push.jpush.BJJpushReceiverProcessor;
import com.baijiahulian.common.push.utils.BJMessageHandler;
import com.baijiahulian.common.push.utils.BJPushMessageStorage;

import java.util.ArrayList;

/**
 * 推送广播的接收器 用于接收广播消息 注册广播接收器时，以下三个action必须预先定义。如下
 * <br/>push接收器要继承自BJPushReceiver,并重写其中的推送消息回调
 * <receiver android:name=".BJPushMessageReceiver">
 * <intent-filter>
 * <action android:name="com.baijiahulian.common.push.BJT_TAG_SET_ACTION" />
 * <action android:name="com.baijiahulian.common.push.BJT_TAG_DEL_ACTION" />
 * <action android:name="com.baijiahulian.common.push.BJT_PUSH_ID_ACTION" />
 * </intent-filter>
 * </receiver>
 */
public abstract class BJPushReceiver extends BroadcastReceiver {
    /**
     * push id获取到值之后发送的广播
     */
    public static final String PUSH_ID_ACTION = "com.baijiahulian.common.push.BJT_PUSH_ID_ACTION";
    /**
     * 设置标签操作的结果广播
     */
    public static final String TAG_SET_ACTION = "com.baijiahulian.common.push.BJT_TAG_SET_ACTION";
    /**
     * 删除标签操作的结果广播
     */
    public static final String TAG_DEL_ACTION = "com.baijiahulian.common.push.BJT_TAG_DEL_ACTION";

    /**
     * push绑定成功且pushId有变化时的回调
     *
     * @param context
     * @param type
     * @param pushId
     */
    public abstract void onStarted(Context context, BJPlatformType type, String pushId, String extra);

    /**
     * push停止的回调
     *
     * @param context
     * @param type
     */
    public void onStop(Context context, BJPlatformType type, int code, String meesage) {
    }

    /**
     * 设置标签的回调
     *
     * @param context
     * @param type
     */
    public void onSetTag(Context context, BJPlatformType type, int code, String meesage, ArrayList<String> tags) {
    }

    /**
     * 删除标签的回调
     *
     * @param context
     * @param type
     */
    public void onDelTag(Context context, BJPlatformType type, int code, String meesage) {
    }

    /**
     * 处理各推送平台绑定成功后得到的pushId 保存后回调 onStarted
     *
     * @param context
     * @param type
     * @param pushId
     * @param extra
     */
    public final void handlePushId(Context context, BJPlatformType type, String pushId,String extra) {

        // The static options can be null when a broadcast starts this receiver before BJPush has
        // set them in this process; the saved options are loaded so the debug-mode read below has
        // an object to use.
        if (BJPush.pushOptions == null) {
            BJPush.pushOptions = BJPushMessageStorage.getInstance(context).getPushOptions();
        }

        if (BJPush.pushOptions.getDebugMode()) {
            String message = String.format("%s 绑定成功 平台：%s pushId：%s", BJTimeUtils.getCurrentDate(), type.getName(), pushId);
            BJLog.d(message);
        }

        // Returns "" when no ID has been saved for this platform.
        String sPushId = BJPushMessageStorage.getInstance(context).getPushId(type);
        // The new ID is saved before onStarted runs. Example: stored "" gives save plus onStarted;
        // stored "abc" with new "abc" does nothing; stored "abc" with new "xyz" overwrites and
        // calls onStarted.
        if (TextUtils.isEmpty(sPushId) || !sPushId.equals(pushId)) { // 如果pushid未变，不回调
            BJPushMessageStorage.getInstance(context).savePushId(type, pushId);
            onStarted(context, type, pushId, extra);
        }
    }

    /**
     * Receives messages only after extraction and, when filtering is on, after the time and repeat
     * filters have let them through.
     */
    protected abstract void onReceivePushMessage(Context context, BJPushMessage message);

    /**
     * 重写此方法 处理不等推送平台的推送数据位置 统一封装后 传送到 onReceivePushMessage
     *
     * @param context
     * @param message
     */
    public void handleReceiveMessage(Context context, BJPushMessage message) {
        if (BJPush.pushOptions == null) {
            BJPush.pushOptions = BJPushMessageStorage.getInstance(context).getPushOptions();
        }

        if (BJPush.pushOptions.getDebugMode()) {
            String mes = String.format("%s 接收消息 平台：%s 内容：%s", BJTimeUtils.getCurrentDate(), message.platform.getName(),
                    message.message);
            BJLog.d(mes);
        }
        // For JPush, replaces the text with its inner "custom" field; other platforms keep their
        // text.
        BJPushMessage realMessage = BJMessageHandler.extractRealMessage(message);

        // Filtering defaults to on when no options were saved. The time filter runs first, so a
        // message older than a day is dropped before its cc id can be recorded as seen.
        if (BJPush.pushOptions.getFiltable()) {
            realMessage = BJMessageHandler.filterTimeExceedMessage(realMessage);
            realMessage = BJMessageHandler.filterRepeatMessage(context, realMessage);
        }
        // Null here means a filter rejected the message, so the subclass is not called.
        if (realMessage != null) {
            onReceivePushMessage(context, realMessage); // 转发所有消息
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if (intentAction.equals(TAG_SET_ACTION)) {
            Bundle bundle = intent.getBundleExtra("tag_result");
            int type = bundle.getInt("platform");
            int code = bundle.getInt("code");
            String message = bundle.getString("message");
            ArrayList<String> tags = bundle.getStringArrayList("tag_list");
            onSetTag(context, BJPlatformType.getPlatformTypeById(type), code, message, tags);
        } else if (intentAction.equals(TAG_DEL_ACTION)) {
            Bundle bundle = intent.getBundleExtra("tag_result");
            int type = bundle.getInt("platform");
            int code = bundle.getInt("code");
            String message = bundle.getString("message");
            onDelTag(context, BJPlatformType.getPlatformTypeById(type), code, message);
        } else if (intentAction.equals(PUSH_ID_ACTION)) {
            Bundle bundle = intent.getBundleExtra("push_result");
            int type = bundle.getInt("platform");
            String pushId = bundle.getString("push_id");
            // The push-ID broadcast carries no extra, so an empty string is passed on.
            String extra = "";
            handlePushId(context, BJPlatformType.getPlatformTypeById(type), pushId, extra);
        } else { // 推送平台自己发的消息 依次交给各平台解析，直到有一个处理
            // Stops at the first processor that returns true; the bodies are empty because only
            // the short-circuit matters. If none returns true, the intent is ignored.
            if (BJGetuiReceiverProcessor.parseMessage(context, intent, this)) {
            } else if (BJJpushReceiverProcessor.parseMessage(context, intent, this)) {
            } else if (BJBaiduReceiverProcessor.parseMessage(context, intent, this)) {
            } else if (BJHuaweiReceiverProcessor.parseMessage(context, intent, this)) {
            }
        }
    }
}
