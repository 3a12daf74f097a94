/*
 * Handles the answer to a request for older messages of one chat. The work runs in the background:
 * non-command messages in the response are stored through HandlePollingResultTask.saveMessage with
 * unread counting off, then the owner's conversation for the group or user is loaded and one page
 * is read from the database. onPostExecute runs afterwards on the main thread. It passes
 * conversation, messages, hasMore and hashCode to notifyGetMessages and removes the task from the
 * service. The three result fields are written only in doInBackground and read only after it.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.models.MessageModel;
import com.baijiahulian.hermes.engine.models.PollingResultModel;
import com.baijiahulian.hermes.utils.CommonUtils;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the older messages that /hermes/getMsg returned (none when the request failed), notes the
 * conversation's first message id (info.fid), and answers the load-more listener with the page
 * below minMsgId read back from the database.
 */
public class HandleLoadMoreMessageTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private String minMsgId;
    private long groupId;
    private long userId;
    private IMConstants.IMMessageUserRole userRole;
    private PollingResultModel model;
    /**
     * Identifies the caller's listener in notifyGetMessages and is passed through unchanged.
     */
    private int hashCode;

    private Conversation conversation;
    private List<IMMessage> messages = new ArrayList<>();
    /**
     * When the owner or conversation is missing, these keep null, an empty list and false, so the
     * listener is still answered, with an empty page.
     */
    private boolean hasMore = false;

    public HandleLoadMoreMessageTask(String minMsgId, long groupId, long userId, IMConstants.IMMessageUserRole userRole,
                                     PollingResultModel model, int hashCode) {
        this.minMsgId = minMsgId;
        this.groupId = groupId;
        this.userId = userId;
        this.userRole = userRole;
        this.model = model;
        this.hashCode = hashCode;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        User owner = IMEnvironment.getInstance().getOwner();
        if (owner == null) {
            return imService;
        }
        Map<Long, Conversation> changed = new LinkedHashMap<>();
        if (model != null && model.data != null && model.data.msgs != null) {
            for (MessageModel messageModel : model.data.msgs) {
                // Command messages are skipped here, and countUnread is false, so storing older
                // messages never raises an unread number.
                if (IMConstants.IMMessageType.valueOf(messageModel.msg_t) != IMConstants.IMMessageType.CMD) {
                    HandlePollingResultTask.saveMessage(imService, messageModel, changed, false);
                }
            }
        }

        // A positive groupId selects the group conversation, keyed with the TEACHER role as
        // saveMessage keys groups; otherwise userId with userRole selects the single chat.
        boolean isGroup = groupId > 0;
        conversation = imService.getDBStorage().getConversationDao().load(owner.getUser_id(), owner.getRole(),
                isGroup ? groupId : userId, isGroup ? IMConstants.IMMessageUserRole.TEACHER : userRole,
                isGroup ? IMConstants.IMChatType.GroupChat : IMConstants.IMChatType.Chat);
        if (conversation == null) {
            return imService;
        }
        if (model != null && model.data != null && model.data.info != null) {
            // Padded to 11 digits like stored ids so the text comparison in hasMore can match,
            // e.g. fid 123 becomes 00000000123.
            conversation.setFirst_msg_id(String.format("%011d", model.data.info.fid));
            conversation.update();
        }
        // Example of the fallback cursor: if messageIdDoubleValue gives 123 for the highest stored
        // id, %015.3f of 123.001 is 00000000123.001, just above that message.
        String below = minMsgId;
        if (below == null) {
            // No cursor: the page ends with the newest stored message, as in LoadMoreMessageTask.
            below = String.format("%015.3f", CommonUtils.messageIdDoubleValue(
                    imService.getDBStorage().queryConversationMaxMsgId(conversation.getId())) + 0.001);
        }
        messages = imService.getDBStorage().getMessageDao().loadMoreMessage(conversation.getId(), below);
        // More exists while a full page came back and its oldest message is not the first one.
        hasMore = messages.size() >= IMConstants.KEY_LOAD_MESSAGE_PAGE_COUNT
                && !messages.get(0).getMsg_id().equals(conversation.getFirst_msg_id());
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        imService.notifyGetMessages(conversation, messages, hasMore, hashCode);
        imService.removeTask(this);
    }
}
