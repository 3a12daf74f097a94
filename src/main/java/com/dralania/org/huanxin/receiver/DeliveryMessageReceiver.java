/*
 * Handles message-delivered receipts. It consumes the ordered broadcast, looks up the sender's
 * conversation to flag the stored message as delivered, and posts a delivery event with the sender
 * and message id.
 */
package com.dralania.org.huanxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.dralania.common.bus.EventBusUtil;
import com.dralania.org.event.DeliveryMessageEvent;

/**
 * 消息delivery广播接收者
 *
 */
public class DeliveryMessageReceiver extends BroadcastReceiver
{

        @Override
        public void onReceive(Context context, Intent intent)
        {
                // Prevents other receivers of the same ordered broadcast from handling this
                // receipt.
                abortBroadcast();
                String msgId = intent.getStringExtra("msgid");
                String from = intent.getStringExtra("from");

                // The conversation is looked up by the sender; a missing conversation or message
                // only skips the flag update.
                EMConversation conversation = EMChatManager.getInstance().getConversation(from);
                if (conversation != null){
                        //把message设为已送达
                        EMMessage msg = conversation.getMessage(msgId);
                        if (msg != null)
                        {
                                msg.isDelivered = true;
                        }
                }

                // Posted unconditionally, so listeners hear about the receipt even when nothing
                // was flagged locally.
                DeliveryMessageEvent event = new DeliveryMessageEvent();
                event.from = from;
                event.msgId = msgId;
                EventBusUtil.post(event);
        }
}
