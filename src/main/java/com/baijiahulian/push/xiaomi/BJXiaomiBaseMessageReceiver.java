/*
 * Turns Xiaomi SDK callbacks into BJPushMessage objects and delivers them to a subclass.
 * Pass-through, notification-arrived and notification-clicked callbacks each wrap the content with
 * its type and the Xiaomi platform, then go through handleReceiveMessage. That method loads
 * options if needed, drops duplicates when filtering is on, unwraps the payload and calls
 * onReceivePushMessage only if a message remains. A successful register command stores the
 * returned push id through onStarted.
 */
package com.baijiahulian.push.xiaomi;

import android.content.Context;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushMessage;
import com.baijiahulian.push.BJTPush;
import com.baijiahulian.push.utils.BJMessageHandler;
import com.baijiahulian.push.utils.BJPushMessageStorage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

public abstract class BJXiaomiBaseMessageReceiver extends PushMessageReceiver {

    /**
     * 注册成功后保存pushId
     *
     * @param context  上下文
     * @param platform 推送平台
     * @param pushId   获取到的pushId
     * @param userId   用户id
     */
    public void onStarted(Context context, BJPlatformType platform, String pushId, String userId) {
        // Subclasses that override onStarted should call super, or the stored push id is not
        // updated.
        BJPushMessageStorage.getInstance(context).savePushId(platform, pushId);
    }

    /**
     * 取消推送服务的回调通知
     *
     * @param context  上下文
     * @param platform 推送平台
     * @param code     请求的结果码
     * @param meesage  结果信息
     */
    public void onStop(Context context, BJPlatformType platform, int code, String meesage) {
    }

    /**
     * 设置标签的回调通知
     *
     * @param context  上下文
     * @param platform 推送平台
     * @param code     请求的结果码
     * @param message  结果信息
     * @param tags     当前设置的标签
     */
    public void onSetTag(Context context, BJPlatformType platform, int code, String message, ArrayList<String> tags) {
    }

    /**
     * 删除标签的回调通知
     *
     * @param context  上下文
     * @param platform 推送平台
     * @param code     请求的结果码
     * @param message  结果信息
     */
    public void onDelTag(Context context, BJPlatformType platform, int code, String message) {
    }

    /**
     * 过滤重复消息并提取真实内容后分发推送消息
     *
     * @param context 上下文
     * @param message 推送消息
     */
    public void handleReceiveMessage(Context context, BJPushMessage message) {

        // Options are held in a static field on BJTPush; when it is null, the options last saved
        // in storage are loaded and cached there.
        if (BJTPush.pushOptions == null) {
            BJTPush.pushOptions = BJPushMessageStorage.getInstance(context).getPushOptions();
        }
        if (BJTPush.pushOptions.getFiltable()) {
            message = BJMessageHandler.filterRepeatMessage(context, message);
        }
        // Runs after filtering, so a dropped message arrives as null and extraction returns null;
        // Xiaomi content is left as is.
        message = BJMessageHandler.extractRealMessage(message);

        // A duplicate is null at this point, so onReceivePushMessage is never called for it.
        if (message != null) {
            onReceivePushMessage(context, message);
        }
    }

    /**
     * 处理过滤后接收到的推送消息
     *
     * @param context 上下文
     * @param message 推送消息
     */
    protected abstract void onReceivePushMessage(Context context, BJPushMessage message);

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        // Each callback calls the SDK's own handler first, then builds a fresh message object that
        // handleReceiveMessage may replace or null.
        String message = miPushMessage.getContent();
        BJPushMessage pushMessage = new BJPushMessage();
        pushMessage.type = BJPushMessage.MessageType.PassThrough;
        pushMessage.message = message;
        pushMessage.platform = BJPlatformType.Xiaomi;

        handleReceiveMessage(context, pushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        if ("register".equals(command)) {
            // Only a register command with result code 0 is acted on; its first argument is taken
            // as the push id, and the user id is passed empty.
            if (miPushCommandMessage.getResultCode() == 0L) {
                String pushId = arguments.get(0);
                onStarted(context, BJPlatformType.Xiaomi, pushId, "");
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        BJPushMessage pushMessage = new BJPushMessage();
        pushMessage.type = BJPushMessage.MessageType.NotificationClick;
        pushMessage.message = miPushMessage.getContent();
        pushMessage.platform = BJPlatformType.Xiaomi;

        handleReceiveMessage(context, pushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        String message = miPushMessage.getContent();
        BJPushMessage pushMessage = new BJPushMessage();
        pushMessage.type = BJPushMessage.MessageType.NotificationMessageArrived;
        pushMessage.message = message;
        pushMessage.platform = BJPlatformType.Xiaomi;

        handleReceiveMessage(context, pushMessage);
    }
}
