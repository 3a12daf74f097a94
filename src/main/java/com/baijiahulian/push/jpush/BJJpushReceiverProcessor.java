/*
 * Interprets JPush broadcasts for BJPushReceiver and turns JPush tag result codes into readable
 * text. A received custom message becomes a pass-through BJPushMessage, and a registration id
 * broadcast is passed to onStarted so it gets stored; any other action returns false so the
 * receiver can try the next processor.
 */
package com.baijiahulian.push.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushMessage;
import com.baijiahulian.push.receiver.BJPushReceiver;

public class BJJpushReceiverProcessor {

    public static boolean parseMessage(Context context, Intent intent, BJPushReceiver receiver) {
        boolean success = false;
        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            // The delivered text is the EXTRA_EXTRA string of the broadcast.
            String msg = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            BJPushMessage message = new BJPushMessage();
            message.type = BJPushMessage.MessageType.PassThrough;
            message.message = msg;
            message.platform = BJPlatformType.Jpush;
            receiver.handleReceiveMessage(context, message);
            success = true;
        }else if (intent.getAction().equals(JPushInterface.ACTION_REGISTRATION_ID)) {
            Bundle bundle = intent.getExtras();
            // Passed on with an empty cid, as in every processor.
            String pushId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            receiver.onStarted(context, BJPlatformType.Jpush, pushId, "");
            success = true;
        }
        return success;
    }

    /**
     * Maps a JPush tag or alias result code to a Chinese description used as the message of tag
     * broadcasts; 0 means success, and any code not listed, such as 6009, yields an empty string
     * rather than null.
     */
    public static String getErrorMessage(int errorCode) {
        String message = "";
        switch (errorCode) {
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
        return  message;
    }
}
