/*
 * Adapts a raw Xiaomi SDK intent received by BJPushReceiver into that receiver's handlers.
 * parseMessage queues the intent on the SDK's MessageHandleService together with a wrapper
 * PushMessageReceiver, then starts the service. The wrapper's callbacks each build a BJPushMessage
 * tagged Xiaomi for handleReceiveMessage, or pass a successful register result to handlePushId.
 * The method reports success for every intent.
 */
package com.baijiahulian.common.push.xiaomi;

import android.content.Context;
import android.content.Intent;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPushMessage;
import com.baijiahulian.common.push.receiver.BJPushReceiver;
import com.xiaomi.mipush.sdk.MessageHandleService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 请不要直接调用该类
 */
public class BJXiaomiReceiverProcessor {
    /**
     * Returns true for any intent, even if the service failed to start, so in a processor chain
     * nothing placed after this one would run.
     */
    public static boolean parseMessage(Context context, Intent intent, BJPushReceiver receiver) {
        // The job is queued before startService so it is already waiting when the service starts.
        MessageHandleService.addJob(new MessageHandleService.a(intent, new XiaomiPushReceiver(receiver)));
        Intent jobIntent = new Intent(context, MessageHandleService.class);

        // Any exception from startService is discarded, and the intent is still reported as
        // handled.
        try {
            context.startService(jobIntent);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Holds the app's BJPushReceiver and forwards the SDK callbacks to its final and public
     * handlers.
     */
    private static class XiaomiPushReceiver extends PushMessageReceiver {
        private BJPushReceiver mReceiver;

        public XiaomiPushReceiver(BJPushReceiver receiver) {
            this.mReceiver = receiver;
        }

        public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
            super.onReceivePassThroughMessage(context, miPushMessage);
            String msg = miPushMessage.getContent();
            BJPushMessage message = new BJPushMessage();
            message.type = BJPushMessage.MessageType.PassThrough;
            message.message = msg;
            message.platform = BJPlatformType.Xiaomi;
            this.mReceiver.handleReceiveMessage(context, message);
        }

        public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
            String command = miPushCommandMessage.getCommand();
            List<String> arguments = miPushCommandMessage.getCommandArguments();
            // Same success rule as the base receiver: a "register" command with result code zero,
            // with the ID in the first argument.
            if ("register".equals(command) && miPushCommandMessage.getResultCode() == 0L) {
                String pushId = arguments.get(0);
                this.mReceiver.handlePushId(context, BJPlatformType.Xiaomi, pushId, "");
            }

        }

        public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
            super.onNotificationMessageClicked(context, miPushMessage);
            BJPushMessage message = new BJPushMessage();
            message.type = BJPushMessage.MessageType.NotificationClick;
            message.message = miPushMessage.getContent();
            message.platform = BJPlatformType.Xiaomi;
            // Unlike BJXiaomiBaseMessageReceiver, clicks here go through handleReceiveMessage, so
            // they are logged and subject to the time and repeat filters.
            this.mReceiver.handleReceiveMessage(context, message);
        }

        public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
            super.onNotificationMessageArrived(context, miPushMessage);
            String msg = miPushMessage.getContent();
            BJPushMessage message = new BJPushMessage();
            message.type = BJPushMessage.MessageType.NotificationMessageArrived;
            message.message = msg;
            message.platform = BJPlatformType.Xiaomi;
            // Arrivals are filtered, and the first arrival with a given cc is recorded as seen.
            this.mReceiver.handleReceiveMessage(context, message);
        }
    }
}
