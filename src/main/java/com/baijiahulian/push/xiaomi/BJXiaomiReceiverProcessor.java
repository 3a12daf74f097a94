/*
 * Lets a BJPushReceiver handle Xiaomi push intents without extending the SDK's receiver.
 * parseMessage queues the intent as a job on the SDK's MessageHandleService together with an
 * adapter receiver, then starts that service. The adapter converts each SDK callback into a
 * BJPushMessage or a push id and forwards it to the wrapped BJPushReceiver, mirroring
 * BJXiaomiBaseMessageReceiver.
 */
package com.baijiahulian.push.xiaomi;

import android.content.Context;
import android.content.Intent;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushMessage;
import com.baijiahulian.push.receiver.BJPushReceiver;
import com.xiaomi.mipush.sdk.MessageHandleService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class BJXiaomiReceiverProcessor {
    public static boolean parseMessage(Context context, Intent intent, BJPushReceiver receiver) {
        // Each call builds a new adapter bound to the given receiver, so callbacks for this intent
        // reach only that receiver.
        MessageHandleService.addJob(new MessageHandleService.a(intent, new XiaomiPushReceiver(receiver)));
        Intent i = new Intent(context, MessageHandleService.class);
        try {
            // Any exception from starting the service is swallowed, and the method still returns
            // true, so callers always see the intent as handled.
            context.startService(i);
        } catch (Exception ignored) {
        }
        return true;
    }

    private static class XiaomiPushReceiver extends PushMessageReceiver {
        /**
         * Target of every forwarded callback; it is set once in the constructor.
         */
        private BJPushReceiver mReceiver;

        public XiaomiPushReceiver(BJPushReceiver receiver) {
            this.mReceiver = receiver;
        }

        @Override
        public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
            super.onReceivePassThroughMessage(context, miPushMessage);
            String message = miPushMessage.getContent();
            BJPushMessage pushMessage = new BJPushMessage();
            // Content is wrapped with type PassThrough and platform Xiaomi; filtering and dispatch
            // are left to the wrapped receiver.
            pushMessage.type = BJPushMessage.MessageType.PassThrough;
            pushMessage.message = message;
            pushMessage.platform = BJPlatformType.Xiaomi;

            mReceiver.handleReceiveMessage(context, pushMessage);
        }

        @Override
        public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
            String command = miPushCommandMessage.getCommand();
            List<String> arguments = miPushCommandMessage.getCommandArguments();
            // As in the base receiver, only a successful register (result code 0) is forwarded,
            // with the first argument as the push id and an empty user id.
            if ("register".equals(command)) {
                if (miPushCommandMessage.getResultCode() == 0L) {
                    String pushId = arguments.get(0);
                    mReceiver.onStarted(context, BJPlatformType.Xiaomi, pushId, "");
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

            mReceiver.handleReceiveMessage(context, pushMessage);
        }

        @Override
        public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
            super.onNotificationMessageArrived(context, miPushMessage);
            String message = miPushMessage.getContent();
            BJPushMessage pushMessage = new BJPushMessage();
            pushMessage.type = BJPushMessage.MessageType.NotificationMessageArrived;
            pushMessage.message = message;
            pushMessage.platform = BJPlatformType.Xiaomi;

            mReceiver.handleReceiveMessage(context, pushMessage);
        }
    }
}
