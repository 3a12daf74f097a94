/*
 * Translates Huawei agent broadcasts into BJPushReceiver callbacks. A registration intent carrying
 * device_token becomes a pushId callback. A receive intent carrying msg_data becomes a
 * pass-through BJPushMessage. The boolean result tells the caller whether either of these two
 * cases matched.
 */
package com.baijiahulian.common.push.huawei;

import android.content.Context;
import android.content.Intent;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPushMessage;
import com.baijiahulian.common.push.receiver.BJPushReceiver;

import java.io.UnsupportedEncodingException;

/**
 * 华为推送的接收器的处理类
 */

public class BJHuaweiReceiverProcessor {
    public static boolean parseMessage(Context context, Intent intent, BJPushReceiver receiver) {
        boolean match = false;

        String action = intent.getAction();
        // Both action and extra must match. A registration intent without device_token falls to
        // the next branch, fails its action check there, and returns false.
        if ("com.huawei.android.push.intent.REGISTRATION".equals(action) && intent.hasExtra("device_token")) {
            //获取Token
            byte[] token = intent.getByteArrayExtra("device_token");
            String errorMessage = "";
            try {
                // The token bytes are decoded as UTF-8 text before being handed on as the Huawei
                // pushId.
                String tokenStr = new String(token, "UTF-8");
                //回调pushId
                receiver.handlePushId(context, BJPlatformType.Huawei, tokenStr, errorMessage);
            } catch (UnsupportedEncodingException e) {
                //解析token出现问题
            }

            // Set after the try, so the intent counts as handled even if decoding threw and no
            // callback was made.
            match = true;
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(action) && intent.hasExtra("msg_data")) {
            //透传消息
            byte[] buffer = intent.getByteArrayExtra("msg_data");
            try {
                String message = new String(buffer, "UTF-8");

                //发送消息给应用
                BJPushMessage msg = new BJPushMessage();
                msg.type = BJPushMessage.MessageType.PassThrough;
                msg.platform = BJPlatformType.Huawei;
                msg.message = message;
                receiver.handleReceiveMessage(context, msg);
            } catch (UnsupportedEncodingException e) {
                //解析消息出现问题
            }
            // As in the registration branch, the intent counts as handled whether or not the
            // message reached the receiver.
            match = true;
        }
        return match;
    }
}
