/*
 * Base receiver for the Xiaomi SDK that maps its callbacks onto the same callback set
 * BJPushReceiver offers. Pass-through and arrived notifications go through handleReceiveMessage
 * (unwrap, optional time and repeat filters, then onReceivePushMessage). Clicked notifications go
 * straight to onReceivePushMessage and skip that pipeline. A successful "register" command result
 * hands the push ID to handlePushId, which shares BJPush.pushOptions and the storage singleton
 * with the other receivers.
 */
package com.baijiahulian.common.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPush;
import com.baijiahulian.common.push.BJPushMessage;
import com.baijiahulian.common.push.base.log.BJLog;
import com.baijiahulian.common.push.base.time.BJTimeUtils;
import com.baijiahulian.common.push.utils.BJMessageHandler;
import com.baijiahulian.common.push.utils.BJPushMessageStorage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 小米推送消息接收器基类 需重写 onStarted onReceivePushMessage 需进行注册<br/>
 * 
 * 注册：<BR/>
 * 需要声明一个Receiver，它继承自BJXiaomiBaseMessageReceiver
 * 
 * <receiver android:name="com.xiaomi.mipushdemo.DemoMessageReceiver" android:exported="true">
 * <intent-filter> <action android:name="com.xiaomi.mipush.RECEIVE_MESSAGE" /> </intent-filter> <intent-filter>
 * <action android:name="com.xiaomi.mipush.ERROR" /> </intent-filter> </receiver>
 * 
 */
abstract public class BJXiaomiBaseMessageReceiver extends PushMessageReceiver {
    /**
     * Called once the first Xiaomi push ID is saved.
     */
    public abstract void onStarted(Context context, BJPlatformType type, String pushId, String extra);

    /**
     * Default no-op hooks kept for parity with BJPushReceiver; nothing in this class calls them.
     */
    public void onStop(Context context, BJPlatformType type, int code, String meesage) {
    }

    public void onSetTag(Context context, BJPlatformType type, int code, String meesage, ArrayList<String> tags) {
    }

    public void onDelTag(Context context, BJPlatformType type, int code, String meesage) {
    }

    /**
     * 处理绑定成功后得到的pushId 尚未保存过pushId时保存并回调 onStarted
     *
     * @param context
     * @param type
     * @param pushId
     * @param extra
     */
    public final void handlePushId(Context context, BJPlatformType type, String pushId, String extra) {

        // Loads saved options when the static field is unset in this process, so the debug read
        // below has an object to use.
        if (BJPush.pushOptions == null) {
            BJPush.pushOptions = BJPushMessageStorage.getInstance(context).getPushOptions();
        }

        if (BJPush.pushOptions.getDebugMode()) {
            String message = String.format("%s 绑定成功 平台：%s pushId：%s", BJTimeUtils.getCurrentDate(), type.getName(), pushId);
            BJLog.d(message);
        }

        String sPushId = BJPushMessageStorage.getInstance(context).getPushId(type);
        // Unlike BJPushReceiver, only the absence of a stored ID counts. Example: stored "" saves
        // "b" and calls onStarted; stored "a" with new "b" neither saves nor calls onStarted.
        if (TextUtils.isEmpty(sPushId)) {
            BJPushMessageStorage.getInstance(context).savePushId(type, pushId);
            onStarted(context, type, pushId, extra);
        }
    }

    protected abstract void onReceivePushMessage(Context context, BJPushMessage message);

    /**
     * 请重写此方法 处理不等推送平台的推送数据位置 统一封装后 传送到 onReceivePushMessage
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

        // For the Xiaomi platform this leaves the text unchanged, but it still prints a JSON error
        // if the content is not a JSON object.
        BJPushMessage realMessage = BJMessageHandler.extractRealMessage(message);

        // Time filter first, so a stale message is never recorded as seen by the repeat filter.
        if (BJPush.pushOptions.getFiltable()) {
            realMessage = BJMessageHandler.filterTimeExceedMessage(realMessage);
            realMessage = BJMessageHandler.filterRepeatMessage(context, realMessage);
        }
        if (realMessage != null) {
            onReceivePushMessage(context, realMessage); // 转发所有消息
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // The SDK's own handling runs first; the content is then wrapped as a pass-through message
        // and sent through the filters.
        super.onReceivePassThroughMessage(context, miPushMessage);
        String msg = miPushMessage.getContent();
        BJPushMessage message = new BJPushMessage();
        message.type = BJPushMessage.MessageType.PassThrough;
        message.message = msg;
        message.platform = BJPlatformType.Xiaomi;
        handleReceiveMessage(context, message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        if ("register".equals(command)) {
            // Only a zero result code for "register" counts; the first command argument is taken
            // as the push ID, and other commands are ignored.
            if (miPushCommandMessage.getResultCode() == 0L) {
                String pushId = arguments.get(0);
                handlePushId(context, BJPlatformType.Xiaomi, pushId, "");
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        BJPushMessage message = new BJPushMessage();
        message.type = BJPushMessage.MessageType.NotificationClick;
        message.message = miPushMessage.getContent();
        message.platform = BJPlatformType.Xiaomi;
        // Skips handleReceiveMessage, so there is no debug log and no time or repeat filter; a
        // click whose payload carries the same cc as its earlier arrival still reaches the
        // subclass.
        onReceivePushMessage(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        String msg = miPushMessage.getContent();
        BJPushMessage message = new BJPushMessage();
        message.type = BJPushMessage.MessageType.NotificationMessageArrived;
        message.message = msg;
        message.platform = BJPlatformType.Xiaomi;
        // Arrivals are filtered, so the first arrival of a cc is recorded as seen.
        handleReceiveMessage(context, message);
    }

}
