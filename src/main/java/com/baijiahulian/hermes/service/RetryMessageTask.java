/*
 * Resends an already stored outgoing message. doInBackground gives it a fresh id one step above
 * the largest stored message id, points its conversation at that id (and, in group chats, its
 * receiving group too) and saves them. onPostExecute then hands the message to the HTTP manager or
 * the link service, depending on whether an image or audio body still lacks a URL. The
 * conversations list carries the updated conversation to the change notification, and the task
 * removes itself from the service when done.
 */
package com.baijiahulian.hermes.service;

import android.text.TextUtils;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.models.IMAudioMessageBody;
import com.baijiahulian.hermes.models.IMImgMessageBody;
import com.baijiahulian.hermes.utils.CommonUtils;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RetryMessageTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {

    private IMMessage message;
    private int hashCode;
    private long conversationId;
    private boolean ifRefuse = false;
    private ArrayList<IMMessage> blackMessages = null;
    private List<Conversation> conversations = new ArrayList<>(1);

    public RetryMessageTask(IMMessage message, int hashCode) {
        this.message = message;
        this.hashCode = hashCode;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        // Unlike SendMessageTask, there is no fallback lookup here, so the message must already be
        // linked to a conversation.
        Conversation conversation = message.getConversation();

        String max_msg_id = imService.getDBStorage().queryAllMessageMaxMsgId();
        // The id is zero-padded to 15 characters with three decimals: if the max id converts to
        // 12.5, the new id is 12.501, formatted as 00000000012.501.
        message.setMsg_id(String.format("%015.3f", CommonUtils.messageIdDoubleValue(max_msg_id) + 0.001));
        conversation.setLast_msg_id(message.getMsg_id());
        conversation.update();

        // update group
        if (message.getChat_t() == IMConstants.IMChatType.GroupChat) {
            message.getReceiveGroup().setLast_message_id(message.getMsg_id());
            message.getReceiveGroup().setEnd_meesage_id(message.getMsg_id());
            imService.getDBStorage().getGroupDao().updateGroup(message.getReceiveGroup());
        }

        // Saves the new msg_id on the message row itself; the conversation and group rows were
        // already saved above.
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
            IMConstants.IMMessageType type = message.getMsg_t();
            if (type == IMConstants.IMMessageType.IMG) {
                IMImgMessageBody imgBody = (IMImgMessageBody) message.getMessageBody();
                // An image without a URL goes through the HTTP manager, while one that already has
                // a URL is sent straight over the link service; audio below follows the same rule.
                if (TextUtils.isEmpty(imgBody.getUrl())) {
                    imService.getHttpManger().postIMMessageAchive(imService.getTag(), message, imService, hashCode);
                } else {
                    imService.getLinkServiceProxy().postIMMessage(message, imService, hashCode);
                }
            } else if (type == IMConstants.IMMessageType.AUDIO) {
                IMAudioMessageBody audioMessageBo = (IMAudioMessageBody) message.getMessageBody();
                if (TextUtils.isEmpty(audioMessageBo.getUrl())) {
                    imService.getHttpManger().postIMMessageAchive(imService.getTag(), message, imService, hashCode);
                } else {
                    imService.getLinkServiceProxy().postIMMessage(message, imService, hashCode);
                }
            } else {
                imService.getLinkServiceProxy().postIMMessage(message, imService, hashCode);
            }
            imService.notifyConversationChanged(conversations);
        }
        imService.removeTask(this);
    }
}
