/*
 * Records a failed send. In the background the message is loaded by its local key, set to
 * SEND_FAIL and its conversation remembered. On the main thread the sender's listener registered
 * under hashCode is removed and called with the error, the conversation change is notified, and
 * the task is removed. A key with no stored message still reaches the listener but changes no
 * conversation.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.utils.IMAsyncTask;
import com.baijiahulian.hermes.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Run when a send failed (offline, timeout, upload or server error): marks the stored message
 * SEND_FAIL and hands the error code and text to the sender's listener.
 */
public class HandlePostMessageFailTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private long msgKey;
    private int errorCode;
    private String errorMsg;
    private int hashCode;
    /**
     * Holds at most the one conversation of the failed message.
     */
    private List<Conversation> changedConversations = new ArrayList<>(1);

    public HandlePostMessageFailTask(long msgKey, int errorCode, String errorMsg, int hashCode) {
        this.msgKey = msgKey;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.hashCode = hashCode;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        IMMessage message = imService.getDBStorage().getMessageDao().load(msgKey);
        if (message != null) {
            message.setStatus(IMConstants.IMMessageStatus.SEND_FAIL);
            message.update();
            Conversation conversation = imService.getDBStorage().getConversationDao().load(message.getConversation_id());
            if (conversation != null) {
                changedConversations.add(conversation);
            }
        }
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        // remove rather than get, so each listener is answered once and is not kept after the send
        // has ended.
        BJIMManager.SendMessageListener listener = imService.mSendMsgListeners.remove(hashCode);
        if (listener != null) {
            // A throwing listener is only logged, so the conversation notification and task
            // removal still happen.
            try {
                listener.onSendMessage(errorCode, errorMsg);
            } catch (Exception e) {
                LogHelper.error(HandlePostMessageFailTask.class, e);
            }
        }
        if (changedConversations.size() > 0) {
            imService.notifyConversationChanged(changedConversations);
        }
        imService.removeTask(this);
    }
}
