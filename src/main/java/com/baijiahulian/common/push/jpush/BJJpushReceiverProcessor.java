/*
 * Translates JPush broadcasts into BJPushReceiver callbacks and supplies text for JPush tag and
 * alias response codes. A custom-message broadcast becomes a pass-through BJPushMessage, and a
 * registration broadcast becomes a pushId callback. The return value tells the caller whether the
 * intent was one of these two.
 */
package com.baijiahulian.common.push.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPushMessage;
import com.baijiahulian.common.push.receiver.BJPushReceiver;

/**
 * 极光推送的接收器的处理类
 */

public class BJJpushReceiverProcessor {
    public static boolean parseMessage(Context context, Intent intent, BJPushReceiver receiver) {
        boolean match = false;

        // Any other action, including other JPush actions, leaves match false and makes no
        // callback.
        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            match = true;
            // The message body is taken from the EXTRA_EXTRA extra rather than from EXTRA_MESSAGE.
            String messageString = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            BJPushMessage message = new BJPushMessage();
            message.type = BJPushMessage.MessageType.PassThrough;
            message.message = messageString;
            message.platform = BJPlatformType.Jpush;
            receiver.handleReceiveMessage(context, message);
        } else if (intent.getAction().equals(JPushInterface.ACTION_REGISTRATION_ID)) {
            match = true;
            Bundle bundle = intent.getExtras();
            String inToken = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // The registration id is passed on as the JPush pushId with no error text.
            receiver.handlePushId(context, BJPlatformType.Jpush, inToken, "");
        }
        return match;
    }

    /**
     * 获取错误描述
     *
     * @param responseCode 错误码
     * @return 错误描述
     */
    public static String getErrorMessage(int responseCode) {
        String message = "";
        switch (responseCode) {
            case 0:
                message = "设置成功";
                break;
            case 6001:
                message = "无效的设置";
                break;
            case 6002:
                message = "设置超时";
                break;
            case 6003:
                message = "alias 字符串不合法";
                break;
            case 6004:
                message = "alias超长，最多 40个字节";
                break;
            case 6005:
                message = "某一个tag字符串不合法";
                break;
            case 6006:
                message = "某一个tag超长";
                break;
            case 6007:
                message = "tags数量超出限制，最多100个";
                break;
            case 6008:
                message = "tag超出总长度限制";
                break;
            case 6011:
                message = "10s内设置tag或alias大于10次";
                break;
        }
        return message;
    }
}
