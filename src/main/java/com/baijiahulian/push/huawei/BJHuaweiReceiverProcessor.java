/*
 * Recognises two Huawei push broadcasts by action and required extra: a registration carrying a
 * device token, which is decoded as UTF-8 and reported through onStarted, and a received
 * pass-through message, which is wrapped in a BJPushMessage and sent to handleReceiveMessage. Any
 * other intent returns false.
 */
package com.baijiahulian.push.huawei;

import android.content.Context;
import android.content.Intent;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushMessage;
import com.baijiahulian.push.receiver.BJPushReceiver;

import java.io.UnsupportedEncodingException;

public class BJHuaweiReceiverProcessor {

    public static boolean parseMessage(Context context, Intent intent, BJPushReceiver receiver) {
        boolean success = false;
        String action = intent.getAction();
        // Both the action and the extra must match; a registration intent without a token falls
        // through and returns false.
        if("com.huawei.android.push.intent.REGISTRATION".equals(action) && intent.hasExtra("device_token")){
            //register hmspush, token can be get
            byte[] tokenbyte = intent.getByteArrayExtra("device_token");
            try {
                String token = new String(tokenbyte, "UTF-8");
                receiver.onStarted(context, BJPlatformType.Huawei, token, "");
            } catch (UnsupportedEncodingException e) {

            }
            // Set even when decoding throws, so the intent still counts as handled and no later
            // processor sees it.
            success = true;
        }else if("com.huawei.android.push.intent.RECEIVE".equals(action) && intent.hasExtra("msg_data")){
            // receive  push message (no notification)
            byte[] message = intent.getByteArrayExtra("msg_data");
            try {
                String msg = new String(message, "UTF-8");
                BJPushMessage pushMessage = new BJPushMessage();
                pushMessage.type = BJPushMessage.MessageType.PassThrough;
                pushMessage.platform = BJPlatformType.Huawei;
                pushMessage.message = msg;
                receiver.handleReceiveMessage(context, pushMessage);

            } catch (UnsupportedEncodingException e) {

            }
            success = true;
        }
        return success;
    }
}
