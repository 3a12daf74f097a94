/*
 * Finishes a send once the server has accepted it. On the background thread it reloads the stored
 * message by its local key and stamps it with the server's id, time and optional card body. It
 * then moves the group's and the conversation's last-message ids to that id. The main-thread step
 * drops the send listener kept under hashCode, reports the changed conversations and unregisters
 * the task. It reads only the list that doInBackground fills.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.engine.models.SendMsgModel;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HandlePostMessageSuccTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private IMMessage message;
    private SendMsgModel model;
    private List<Conversation> changedConversatons = new ArrayList<>();
    private long msgKey;
    private List<IMMessage> strangerNotiMessages;
    private int hashCode;

    public HandlePostMessageSuccTask(long msgKey, SendMsgModel model, int hashCode) {
        this.msgKey = msgKey;
        this.model = model;
        this.hashCode = hashCode;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        message = imService.getDBStorage().getMessageDao().load(msgKey);
        // If the message was deleted locally before the reply arrived, there is nothing to update.
        // Returning null also makes onPostExecute skip every notification, so the task unregisters
        // itself here.
        if (message == null) {
            imService.removeTask(this);
            return null;
        }
        message.setStatus(IMConstants.IMMessageStatus.SEND_SUCC);
        // Server ids are stored as zero-padded 11-digit strings; for example, msg_id 12345 becomes
        // "00000012345".
        String real_msg_id = String.format("%011d", model.data.msg_id);
        if (message.getChat_t() == IMConstants.IMChatType.GroupChat) {
            Group group = message.getReceiveGroup();
            group.setLast_message_id(real_msg_id);
            group.setEnd_meesage_id(real_msg_id);
            imService.getDBStorage().getGroupDao().updateGroup(group);
        }
        // Any stored row already carrying this id is deleted before the id is assigned, so the
        // sent message ends up as the only row with it.
        IMMessage _message = imService.getDBStorage().getMessageDao().queryMessageWithMessageId(real_msg_id);
        if (_message != null) {
            _message.delete();
        }

        message.setMsg_id(real_msg_id);
        // create_at is in seconds, and the long literal keeps the product in long; for example,
        // 1700 becomes 1,700,000 ms.
        message.setCreate_at(new Date(model.data.create_at * 1000l));

        if (StringUtils.isNotEmpty(model.data.body)) {
            message.setMsg_t(IMConstants.IMMessageType.CARD);
            message.setBody(model.data.body);
        }
        message.update();

        Conversation conversation = imService.getDBStorage().getConversationDao().load(message.getSender(), message.getSender_r(),
                message.getReceiver(), message.getReceiver_r(), message.getChat_t());
        if (conversation != null) {
            conversation.setLast_msg_id(message.getMsg_id());
            conversation.update();
            changedConversatons.add(conversation);
        }

        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        if (imService == null) {
            return;
        }
        imService.removeSendListener(hashCode);
        if (strangerNotiMessages != null) {
            imService.notifyReceiveNewMessage(strangerNotiMessages);
        }
        if (changedConversatons.size() > 0) {
            imService.notifyConversationChanged(changedConversatons);
        }
        imService.removeTask(this);
    }
}
