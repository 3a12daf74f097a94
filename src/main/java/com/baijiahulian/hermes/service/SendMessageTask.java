/*
 * Stores and sends a new outgoing message. doInBackground marks it read and played, gives it an id
 * from CommonUtils.nextFakeMessageId and inserts it. It then links the message to a found or newly
 * created conversation and points that conversation, and in group chats the receiving group, at
 * the new id. onPostExecute posts the message and reports the changed conversation; image and
 * audio messages always take the HTTP path here, while RetryMessageTask uses the link service when
 * a URL is already set.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.utils.CommonUtils;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SendMessageTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {

    private IMMessage message;
    private int hashCode;
    private boolean ifRefuse = false;
    private List<Conversation> conversations = new ArrayList<>(1);
    private ArrayList<IMMessage> blackMessages = null;

    public SendMessageTask(IMMessage message, int hashCode) {
        this.message = message;
        this.hashCode = hashCode;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];

        message.setRead(1);
        message.setPlayed(1);
        // The id must be set before the insert, and before it is copied into the conversation and
        // group below.
        message.setMsg_id(CommonUtils.nextFakeMessageId(imService.getDBStorage()));
        imService.getDBStorage().getMessageDao().insert(message);

        // update conversation
        Conversation conversation = message.getConversation();
        // Lookup order is the conversation already on the message, then one stored for the same
        // sender, receiver, roles and chat type, and only then a new row that holds this message
        // as its last.
        if (conversation == null) {
            conversation = imService.getDBStorage().getConversationDao().load(message.getSender(), message.getSender_r(),
                    message.getReceiver(), message.getReceiver_r(), message.getChat_t());
        }
        if (conversation == null) {
            conversation = new Conversation(null, message.getSender(), message.getSender_r(),
                    message.getReceiver(), message.getReceiver_r(), message.getMsg_id(), message.getChat_t(), 0);
            imService.getDBStorage().getConversationDao().insert(conversation);
        }
        message.setConversation(conversation);
        // Status is reset to 0 even for an existing conversation, so SetRemarkNameTask will not
        // report it while the status stays 0.
        conversation.setStatus(0);
        conversation.setLast_msg_id(message.getMsg_id());
        conversation.update();

        // update group
        if (message.getChat_t() == IMConstants.IMChatType.GroupChat) {
            message.getReceiveGroup().setLast_message_id(message.getMsg_id());
            message.getReceiveGroup().setEnd_meesage_id(message.getMsg_id());
            imService.getDBStorage().getGroupDao().insertOrUpdateGroup(message.getReceiveGroup());
        }

        // Persists the conversation link set above on the row that was already inserted.
        message.update();
        conversations.add(conversation);
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        if (ifRefuse) {
            imService.onPostMessageFail(message.getId(), 405, "已经拉黑对方", hashCode);
            imService.notifyReceiveNewMessage(blackMessages);
        } else {
            if (message.getMsg_t() == IMConstants.IMMessageType.IMG || message.getMsg_t() == IMConstants.IMMessageType.AUDIO) {
                imService.getHttpManger().postIMMessageAchive(imService.getTag(), message, imService, hashCode);
            } else {
                imService.getLinkServiceProxy().postIMMessage(message, imService, hashCode);
            }
            imService.notifyConversationChanged(conversations);
        }
        imService.removeTask(this);
    }
}
