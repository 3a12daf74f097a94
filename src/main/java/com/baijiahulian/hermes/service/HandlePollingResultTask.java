/*
 * Applies one pull result in the background, in a fixed order. Users and groups are written first;
 * then each message is either a command (processed and gathered) or a chat message saved with
 * unread counting. Next, the server's group unread numbers overwrite the counted ones, and last
 * the refresh-contacts flag is read from ops. Results collect in the instance fields, and
 * onPostExecute sends the notifications on the main thread, ends the first-poll sync once and
 * removes the task. toIMMessage and saveMessage are also called by HandleLoadMoreMessageTask.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.models.GroupModel;
import com.baijiahulian.hermes.engine.models.MessageModel;
import com.baijiahulian.hermes.engine.models.PollingResultModel;
import com.baijiahulian.hermes.engine.models.UserModel;
import com.baijiahulian.hermes.utils.CommonUtils;
import com.baijiahulian.hermes.utils.IMAsyncTask;
import com.baijiahulian.hermes.utils.IMInnerCMDProcessor;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores what a pull (message_pull_res) brought: users, groups, new messages into their
 * conversations with unread counts, and group unread numbers. Command messages are not stored:
 * they go to IMInnerCMDProcessor and the listeners, and their highest id is kept for the next pull.
 */
public class HandlePollingResultTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private PollingResultModel model;
    private List<IMMessage> newMessages = new ArrayList<>();
    private ArrayList<IMMessage> cmdMessages = new ArrayList<>();
    /**
     * Keyed by conversation id in insertion order, so a conversation touched by several messages
     * and by an unread number is notified once, in the order first touched.
     */
    private Map<Long, Conversation> changedConversations = new LinkedHashMap<>();
    private boolean needRefreshContacts = false;

    public HandlePollingResultTask(PollingResultModel model) {
        this.model = model;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        // When logged out nothing is stored, but onPostExecute still runs with empty results, so
        // the first-poll flag and task removal still take effect.
        if (model == null || model.data == null || !IMEnvironment.getInstance().isLogin()) {
            return imService;
        }
        PollingResultModel.Data data = model.data;

        if (data.users != null) {
            for (UserModel userModel : data.users) {
                User user = new User();
                user.setUser_id(userModel.user_number);
                user.setRole(IMConstants.IMMessageUserRole.valueOf(userModel.user_role));
                user.setName(userModel.user_name);
                user.setAvatar(userModel.avatar);
                user.setName_header(userModel.name_header);
                user.setOnlineStatus(IMConstants.IMUserStatus.from(userModel.online_status));
                imService.getDBStorage().getUserDao().insertOrUpdateUser(user);
            }
        }

        if (data.groups != null) {
            for (GroupModel groupModel : data.groups) {
                // An existing group row is reused, so only the fields set below are overwritten
                // and any others keep their stored values.
                Group group = imService.getDBStorage().getGroupDao().queryGroup(groupModel.group_id);
                if (group == null) {
                    group = new Group();
                    group.setGroup_id(groupModel.group_id);
                }
                group.setGroup_name(groupModel.group_name);
                group.setAvatar(groupModel.avatar);
                group.setDescription(groupModel.description);
                group.setOwner_id(groupModel.owner_id);
                group.setOwner_role(IMConstants.IMMessageUserRole.valueOf(groupModel.owner_role));
                group.setMembercount(groupModel.membercount);
                group.setName_header(groupModel.name_header);
                imService.getDBStorage().getGroupDao().insertOrUpdateGroup(group);
            }
        }

        // Starts from the stored command maximum, so a pull holding only older commands leaves it
        // unchanged.
        String cmdMaxMsgId = imService.getCMDMaxMessageId();
        if (data.msgs != null) {
            for (MessageModel messageModel : data.msgs) {
                if (IMConstants.IMMessageType.valueOf(messageModel.msg_t) == IMConstants.IMMessageType.CMD) {
                    IMMessage message = toIMMessage(messageModel);
                    cmdMessages.add(message);
                    // Processed inside the loop, so a command takes effect before the chat
                    // messages that follow it in the same pull are saved.
                    IMInnerCMDProcessor.processorIMCMDMessage(imService, message);
                    if (CommonUtils.messageIdDoubleValue(message.getMsg_id()) > CommonUtils.messageIdDoubleValue(cmdMaxMsgId)) {
                        cmdMaxMsgId = message.getMsg_id();
                    }
                    // Commands never reach saveMessage, so they are not stored in the message
                    // table and add nothing to unread counts.
                    continue;
                }
                IMMessage message = saveMessage(imService, messageModel, changedConversations, true);
                if (message != null) {
                    newMessages.add(message);
                }
            }
        }
        // Written only when a command arrived, so a pull without commands leaves the stored value
        // untouched.
        if (cmdMessages.size() > 0) {
            imService.putCMDMaxMessageId(cmdMaxMsgId);
        }

        // Where the pull carries a group's unread number (for groups whose messages it does not
        // all bring), the server's count stands.
        if (data.unread_number != null) {
            User owner = IMEnvironment.getInstance().getOwner();
            for (PollingResultModel.UnReadNum unReadNum : data.unread_number) {
                // The group open on screen is skipped, matching saveMessage, which counts nothing
                // for the chat on screen.
                if (unReadNum.group_id == IMEnvironment.getInstance().getCurrentChatToGroup()) {
                    continue;
                }
                Conversation conversation = imService.getDBStorage().getConversationDao().load(owner.getUser_id(), owner.getRole(),
                        unReadNum.group_id, IMConstants.IMMessageUserRole.TEACHER, IMConstants.IMChatType.GroupChat);
                // Only a missing or different count is written, so an equal count causes no update
                // and no change notification.
                if (conversation != null && (conversation.getUnread_num() == null || conversation.getUnread_num() != unReadNum.num)) {
                    conversation.setUnread_num(unReadNum.num);
                    conversation.update();
                    changedConversations.put(conversation.getId(), conversation);
                }
            }
        }

        // The length check means a shorter ops array leaves needRefreshContacts false.
        if (data.ops != null && data.ops.length > PollingResultModel.OP_INDEX_REFRESH_CONTACTS) {
            needRefreshContacts = data.ops[PollingResultModel.OP_INDEX_REFRESH_CONTACTS] == 1;
        }
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        // Notifications go out in this order: new messages, commands, changed conversations with
        // the unread sums, then the first-poll sync end.
        if (newMessages.size() > 0) {
            imService.notifyReceiveNewMessage(newMessages);
        }
        if (cmdMessages.size() > 0) {
            imService.notifyCmdMessage(cmdMessages);
        }
        if (changedConversations.size() > 0) {
            imService.notifyConversationChanged(new ArrayList<>(changedConversations.values()));
            User owner = IMEnvironment.getInstance().getOwner();
            if (owner != null) {
                // Both sums are queried after all updates, so they already include the server's
                // group numbers set above.
                imService.notifyUnReadNumChanged(imService.getDBStorage().queryAllConversationUnreadNum(owner.getUser_id(), owner.getRole()),
                        imService.getDBStorage().querySumOfUnreadNumBeenHiden(owner.getUser_id(), owner.getRole()));
            }
        }
        // isFirstPoll is static, so only the first pull handled after it is set announces the sync
        // end, even if that pull stored nothing.
        if (IMConstants.isFirstPoll) {
            IMConstants.isFirstPoll = false;
            imService.notifyConversationSyncFinsh();
        }
        if (needRefreshContacts && imService.isServiceAlive()) {
            imService.syncContacts();
        }
        imService.removeTask(this);
    }

    /**
     * A server message as an entity; server ids are zero-padded to 11 digits like in
     * HandlePostMessageSuccTask, so they sort as text.
     */
    static IMMessage toIMMessage(MessageModel model) {
        IMMessage message = new IMMessage();
        // Example: msg_id 123 becomes 00000000123.
        message.setMsg_id(String.format("%011d", model.msg_id));
        message.setSender(model.sender);
        message.setSender_r(IMConstants.IMMessageUserRole.valueOf(model.sender_r));
        message.setReceiver(model.receiver);
        message.setReceiver_r(IMConstants.IMMessageUserRole.valueOf(model.receiver_r));
        message.setChat_t(IMConstants.IMChatType.valueOf(model.chat_t));
        message.setMsg_t(IMConstants.IMMessageType.valueOf(model.msg_t));
        // After msg_t, because the body is parsed for the current type.
        message.setBody(model.body);
        message.setExt(model.ext);
        // create_at is in seconds; multiplying by 1000L gives the milliseconds Date takes and
        // keeps the product in long.
        message.setCreate_at(new Date(model.create_at * 1000L));
        message.setSign(model.sign);
        message.setPlayed(model.played);
        // Every server message is stored as already sent.
        message.setStatus(IMConstants.IMMessageStatus.SEND_SUCC);
        return message;
    }

    /**
     * Stores a server message unless a message with its id is stored already, and attaches it to
     * its conversation (created when missing, undeleted when deleted). The conversation goes into
     * changed. With countUnread a message from someone else, outside the chat on screen, adds one
     * to the conversation's unread number. Returns the stored message or null.
     */
    static IMMessage saveMessage(BJIMServiceV2 imService, MessageModel model, Map<Long, Conversation> changed, boolean countUnread) {
        IMMessage message = toIMMessage(model);
        // A known id returns null before anything is written, so a re-delivered message is neither
        // stored twice nor counted unread again.
        if (imService.getDBStorage().getMessageDao().queryMessageWithMessageId(message.getMsg_id()) != null) {
            return null;
        }
        User owner = IMEnvironment.getInstance().getOwner();
        // Both id and role must match the owner, since conversations are keyed by id and role
        // together; own messages are stored as read (1), others as unread (0).
        boolean fromOwner = message.getSender() == owner.getUser_id() && message.getSender_r() == owner.getRole();
        message.setRead(fromOwner ? 1 : 0);

        long toId;
        IMConstants.IMMessageUserRole toRole;
        boolean onScreen;
        // Group chats are keyed by the group id in receiver with the fixed TEACHER role. Single
        // chats are keyed by the other party: the receiver for own messages, the sender otherwise.
        if (message.getChat_t() == IMConstants.IMChatType.GroupChat) {
            toId = message.getReceiver();
            toRole = IMConstants.IMMessageUserRole.TEACHER;
            onScreen = IMEnvironment.getInstance().getCurrentChatToGroup() == toId;
        } else {
            toId = fromOwner ? message.getReceiver() : message.getSender();
            toRole = fromOwner ? message.getReceiver_r() : message.getSender_r();
            onScreen = IMEnvironment.getInstance().getCurrentChatToUserId() == toId
                    && IMEnvironment.getInstance().getCurrentChatToRole() == toRole;
        }

        Conversation conversation = imService.getDBStorage().getConversationDao().load(owner.getUser_id(), owner.getRole(),
                toId, toRole, message.getChat_t());
        // A missing conversation is inserted before the message, so it has the id the message and
        // the changed map use.
        if (conversation == null) {
            conversation = new Conversation(null, owner.getUser_id(), owner.getRole(), toId, toRole, message.getMsg_id(), message.getChat_t(), 0);
            imService.getDBStorage().getConversationDao().insert(conversation);
        }
        message.setConversation(conversation);
        imService.getDBStorage().getMessageDao().insert(message);

        // Ids compare as padded text, so the last id moves only to a newer or equal id; a null
        // last id counts as empty and always gives way. An older message saved late, as in
        // load-more, leaves it unchanged.
        if (message.getMsg_id().compareTo(conversation.getLast_msg_id() == null ? "" : conversation.getLast_msg_id()) >= 0) {
            conversation.setLast_msg_id(message.getMsg_id());
        }
        // Storing any message sets the conversation's status back to normal, whatever it was.
        conversation.setStatus(Conversation.CONVERSATION_STATUS_NORMAL);
        if (countUnread && !fromOwner && !onScreen) {
            Integer unread = conversation.getUnread_num();
            // A null count counts as 0, so the first unread message gives 1.
            conversation.setUnread_num((unread == null ? 0 : unread) + 1);
        }
        conversation.update();
        changed.put(conversation.getId(), conversation);
        return message;
    }
}
