/*
 * Handles pass-through command message broadcasts. It consumes the ordered broadcast, reads the
 * command message from the intent, and turns known actions into event bus posts. Only the
 * show_text action produces an event; any other action is logged and otherwise dropped. A missing
 * message payload is logged with its id and ends handling.
 */
package com.dralania.org.huanxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.dralania.common.bus.EventBusUtil;
import com.dralania.org.event.CmdMessageEvent;

/**
 * 透传action消息广播接收者
 * 
 */
public class CmdMessageReceiver extends BroadcastReceiver
{
        private static final String logTag = CmdMessageReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent)
        {
                // The broadcast is consumed before the payload is checked, so even a broadcast
                // without a message goes no further.
                abortBroadcast();
                String msgId = intent.getStringExtra("msgid");
                EMMessage message = intent.getParcelableExtra("message");
                if (message == null)
                {
                        Log.e(logTag, "parse cmd msg error, msgId:" + msgId);
                        return;
                }

                // The cast assumes every message reaching this receiver carries a command body.
                CmdMessageBody cmdMessageBody = (CmdMessageBody) message.getBody();
                String action = cmdMessageBody.action;
                Log.v(logTag, String.format("cmd message: action:%s,msg:%s", action, message.toString()));
                String from = message.getFrom();
                String to = message.getTo();
                ChatType chatType = message.getChatType();

                switch (action)
                {
                        case "show_text":
                                // A missing text attribute defaults to an empty string.
                                String text = message.getStringAttribute("text", "");
                                CmdMessageEvent cme = new CmdMessageEvent();
                                cme.message = message;
                                cme.text = text;
                                EventBusUtil.post(cme);
                                break;
                }
        }
}
