/*
 * Translates a Getui broadcast into calls on a BJPushReceiver: a pass-through payload becomes a
 * BJPushMessage for handleReceiveMessage, and a client id becomes an onStarted call, which stores
 * it for later lookup.
 */
package com.baijiahulian.push.getui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushMessage;
import com.baijiahulian.push.receiver.BJPushReceiver;

public class BJGetuiReceiverProcessor {

    public static boolean parseMessage(Context context, Intent intent, BJPushReceiver receiver) {

        boolean success = false;
        Bundle bundle = intent.getExtras();
        // An intent without an "action" extra reads as 0, matches no case, and returns false, so
        // the receiver tries the next processor.
        int action = bundle.getInt("action");
        switch (action){
            // pass-through message data
            case 10001:
                byte[] payload = intent.getByteArrayExtra("payload");
                // Decoded with the platform default charset.
                String msg = new String(payload);
                BJPushMessage message = new BJPushMessage();
                message.type = BJPushMessage.MessageType.PassThrough;
                message.message = msg;
                message.platform = BJPlatformType.Getui;
                receiver.handleReceiveMessage(context, message);
                success = true;
                break;
            // client id delivered
            case 10002:
                String pushId = bundle.getString("clientid");
                receiver.onStarted(context, BJPlatformType.Getui, pushId, "");
                success = true;
                break;
        }
        return success;
    }
}
