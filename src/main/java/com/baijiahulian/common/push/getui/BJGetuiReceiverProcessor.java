/*
 * Getui receiver hook that claims no intent: parseMessage always returns false without reading its
 * arguments or calling the receiver.
 */
package com.baijiahulian.common.push.getui;

import android.content.Context;
import android.content.Intent;

import com.baijiahulian.common.push.receiver.BJPushReceiver;

/**
 * 个推推送的接收器的处理类
 */

public class BJGetuiReceiverProcessor {
    public static boolean parseMessage(Context context, Intent intent, BJPushReceiver receiver) {
        boolean match = false;
        return match;
    }
}
