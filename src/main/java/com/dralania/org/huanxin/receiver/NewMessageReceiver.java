/*
 * Handles new chat message broadcasts. It loads the message by id from the chat manager, extracts
 * display content through MessageUtils, and posts a NewMessageEvent carrying the message, its
 * conversation target, content, summary and extra data. The broadcast is consumed only once the
 * message is found.
 */
package com.dralania.org.huanxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.dralania.common.bus.EventBusUtil;
import com.dralania.org.event.NewMessageEvent;
import com.dralania.org.utils.MessageInfo;
import com.dralania.org.utils.MessageUtils;

/**
 * 消息广播接收者
 * 
 */
public class NewMessageReceiver extends BroadcastReceiver {

    private static final String logTag = NewMessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String from = intent.getStringExtra("from");
        String msgId = intent.getStringExtra("msgid");
        // The message is looked up by id. If it is not found, nothing is done here.
        EMMessage message = EMChatManager.getInstance().getMessage(msgId);
        if (message == null) {
            return;
        }
        Log.v(logTag, "receive msg:" + message.getBody().toString());
        // 终止广播，不再向后续接收者传递
        abortBroadcast();
        
        MessageInfo messageInfo = MessageUtils.getMessageInfo(message);
        
        NewMessageEvent nme = new NewMessageEvent();
        nme.message = message;
        // The target names the conversation the message belongs to: the recipient, which is the
        // group, for group chats, and the sending peer otherwise.
        if(message.getChatType() == ChatType.GroupChat){
                nme.target = message.getTo(); // 群组id
        } else{
            nme.target = from;
        }
        nme.msgId = msgId;

        nme.content = messageInfo.content;
        nme.summary = messageInfo.summary;
        nme.extra = messageInfo.extra;
        EventBusUtil.post(nme);
    }

}
