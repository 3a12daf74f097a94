/*
 * Serves a request for older messages in a one-to-one or group chat. From the local store it
 * decides whether to answer with stored messages, show them first and then ask the server, or ask
 * the server only. doInBackground loads the owner's conversation with the peer, and one of two
 * helpers fills preMessages, messages, excludeIds, minMsgId and three flags. onPostExecute reads
 * those fields to notify listeners or call getMsg, tagged with hashCode, then unregisters the
 * task. A non-null user in the constructor means one-to-one, otherwise group.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.utils.CommonUtils;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.List;

public class LoadMoreMessageTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private IMConstants.IMChatType chatType;
    private Conversation conversation;
    private List<IMMessage> messages;
    private List<IMMessage> preMessages;

    private Group chatToGroup;
    private User chatToUser;
    private String minMsgId;

    private boolean needPreLoad;
    private boolean needGetMsg;
    /**
     * Comma-joined ids of stored messages, sent with getMsg. It stays null when no group
     * conversation is found and is set to an empty string when no one-to-one conversation is
     * found.
     */
    private String excludeIds = null;
    private boolean hasMore = false;
    private int hashCode;


    public LoadMoreMessageTask(User chatToUser, Group chatToGroup, String minMsgId, int hashCode) {
        this.chatToUser = chatToUser;
        this.chatToGroup = chatToGroup;
        this.minMsgId = minMsgId;
        this.hashCode = hashCode;
        chatType = this.chatToUser != null ? IMConstants.IMChatType.Chat : IMConstants.IMChatType.GroupChat;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        User owner = IMEnvironment.getInstance().getOwner();
        conversation = imService.getDBStorage().getConversationDao().load(owner.getUser_id(), owner.getRole(),
                chatType == IMConstants.IMChatType.Chat ? chatToUser.getUser_id() : chatToGroup.getGroup_id(),
                chatToUser != null ? chatToUser.getRole() : IMConstants.IMMessageUserRole.TEACHER,
                chatType);
        if (chatType == IMConstants.IMChatType.Chat) {
            doLoadChatMessageOperation(imService);
        } else {
            doLoadGroupChatMessageOperation(imService);
        }

        return imService;
    }

    private void doLoadGroupChatMessageOperation(BJIMServiceV2 imService) {
        // With no conversation row, only a server request is made. minMsgId stays as passed,
        // possibly null.
        if (conversation == null) {
            hasMore = true;
            needPreLoad = false;
            needGetMsg = true;
            return;
        }
        String conversationMsgId = imService.getDBStorage().queryConversationMaxMsgId(conversation.getId());
        String _minMsgId;

        if (minMsgId == null) {
            // With no starting id, the bound is one thousandth above the newest stored id, so that
            // message falls below it; for example, 12345 gives "00000012345.001".
            _minMsgId = String.format("%015.3f", CommonUtils.messageIdDoubleValue(conversationMsgId) + 0.001);
        } else {
            _minMsgId = minMsgId;
        }

        preMessages = imService.getDBStorage().getMessageDao().loadMoreMessage(conversation.getId(), _minMsgId);
        excludeIds = executeExcludeMsgIds(preMessages);

        // A first page (no minMsgId) or an unknown first id shows stored messages at once and
        // still asks the server. A later page with a known first id only asks the server, without
        // a preview.
        if (conversation.getFirst_msg_id() == null || minMsgId == null) {
            hasMore = true;
            needPreLoad = true;
            needGetMsg = true;
        } else {
            hasMore = false;
            needPreLoad = false;
            needGetMsg = true;
        }

        if (minMsgId == null) {
            minMsgId = _minMsgId;
        }
    }

    private void doLoadChatMessageOperation(BJIMServiceV2 imService) {
        // A missing one-to-one conversation goes straight to the server with no excluded ids.
        if (conversation == null) {
            hasMore = false;
            needPreLoad = false;
            needGetMsg = true;
            excludeIds= "";
            return;
        }
        String conversationMinMsgId = imService.getDBStorage().queryConversationMinMsgId(conversation.getId());
        String conversationMsgId = imService.getDBStorage().queryConversationMaxMsgId(conversation.getId());
        String _minMsgId;

        if (minMsgId == null) {
            _minMsgId = String.format("%015.3f", CommonUtils.messageIdDoubleValue(conversationMsgId)+0.001);
        } else {
            _minMsgId = minMsgId;
        }

        preMessages = imService.getDBStorage().getMessageDao().loadMoreMessage(conversation.getId(), _minMsgId);
        excludeIds = executeExcludeMsgIds(preMessages);
        // first_msg_id is read as a decimal value, so ids with a decimal part are accepted.
        if (conversation.getFirst_msg_id() == null || CommonUtils.messageIdDoubleValue(conversation.getFirst_msg_id()) == 0) {// 没有本地消息,第一次请求
            hasMore = false;
            needPreLoad = true;
            needGetMsg = true;
            if (minMsgId == null) {
                minMsgId = _minMsgId;
            }
        } else if (conversation.getFirst_msg_id().equals(conversationMinMsgId)) {// 已有消息且都已加载
            messages = preMessages;
            // Fewer than 30 rows means the start was reached. Exactly 30 counts as complete only
            // if its first row is the first message; otherwise hasMore is set. A longer list
            // matches neither branch and is delivered with all three flags still false.
            if (messages.size() < 30) {// 获取所有消息
                hasMore = false;
                needPreLoad = false;
                needGetMsg = false;
            } else if (preMessages.size() == 30) { //消息刚好30条,需要检测数据库数据是否可以加载和服务器是否还有数据
                if (preMessages.get(0).getMsg_id().equals(conversation.getFirst_msg_id())) {// 全部加载
                    hasMore = false;
                    needPreLoad = false;
                    needGetMsg = false;
                } else {
                    hasMore = true;
                    needPreLoad = false;
                    needGetMsg = false;
                }
            }
        } else {// 还有本地消息
            // The store does not yet reach the first message. A full 30-row batch is served from
            // the store; anything shorter is fetched from the server starting at the bound.
            if (preMessages.size() == 30) {// 足够30条
                hasMore = true;
                needPreLoad = false;
                needGetMsg = false;
                messages = preMessages;
            } else {// 不够30条，需要去服务器取数据
                hasMore = true;
                if (minMsgId == null) {
                    minMsgId = _minMsgId;
                }
                needPreLoad = false;
                needGetMsg = true;
            }
        }
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        if (chatType == IMConstants.IMChatType.Chat) {
            if (needPreLoad)
                imService.notifyPreGetMessaes(conversation, preMessages, this.hashCode);
            if (needGetMsg)
                imService.getHttpManger().getMsg(
                        imService.getTag(), minMsgId,
                        chatToGroup == null ? 0L : chatToGroup.getGroup_id(),
                        chatToUser != null ? chatToUser.getUser_id() : 0L,
                        chatToUser == null ? IMConstants.IMMessageUserRole.TEACHER : chatToUser.getRole(),
                        excludeIds, imService, hashCode);
            // Only one-to-one chats get here, when neither a preview nor a request happens. The
            // group path always sets needGetMsg, so it never delivers stored messages directly.
            if (!needPreLoad && !needGetMsg) {
                imService.notifyGetMessages(conversation, messages, hasMore, hashCode);
            }
        } else {
            if (needPreLoad)
                imService.notifyPreGetMessaes(conversation, preMessages, hashCode);
            if (needGetMsg) {
                imService.getHttpManger().getMsg(
                        imService.getTag(), minMsgId,
                        chatToGroup == null ? 0L : chatToGroup.getGroup_id(),
                        chatToUser != null ? chatToUser.getUser_id() : 0L,
                        chatToUser == null ? IMConstants.IMMessageUserRole.TEACHER : chatToUser.getRole(),
                        excludeIds, imService, hashCode);
            }
        }

        imService.removeTask(this);
    }

    /**
     * Joins ids in list order with commas; for example, "00000000012" and "00000000015" give
     * "00000000012,00000000015", and an empty list gives "". The list must not be null.
     */
    private String executeExcludeMsgIds(List<IMMessage> preMessages) {
        StringBuilder sb = new StringBuilder();
        for (IMMessage m : preMessages) {
            if (sb.length() == 0) {
                sb.append(m.getMsg_id());
            } else {
                sb.append(",").append(m.getMsg_id());
            }
        }
        return sb.toString();
    }
}
