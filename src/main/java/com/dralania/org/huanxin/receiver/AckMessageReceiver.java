/*
 * Handles a message-read receipt broadcast. It stops further delivery of the ordered broadcast,
 * marks the matching stored message as acknowledged, then announces the receipt on the event bus.
 */
package com.dralania.org.huanxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.dralania.common.bus.EventBusUtil;
import com.dralania.org.event.AckMessageEvent;

/**
 * 回执action消息广播接收者
 * 
 */
public class AckMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keeps lower-priority receivers of this ordered broadcast from also handling the receipt.
        abortBroadcast();
        String msgId = intent.getStringExtra("msgid");
        String from = intent.getStringExtra("from");
        EMConversation conversation = EMChatManager.getInstance().getConversation(from);
        if(conversation != null){
            //把message设为已读
            EMMessage msg = conversation.getMessage(msgId);
            if(msg != null){
                msg.isAcked = true;
            }
        }
        // The event is posted even when the conversation or message was not found, so listeners
        // still get the sender and id.
        AckMessageEvent event = new AckMessageEvent();
        event.from = from;
        event.msgId = msgId;
        EventBusUtil.post(event);
    }
}
