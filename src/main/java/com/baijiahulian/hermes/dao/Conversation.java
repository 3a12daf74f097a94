/*
 * Represents one chat conversation row: the owner, the other user or group, the chat type, the
 * last and first message ids, the unread count, the status and the relation. ConversationDao
 * builds instances from the database and attaches them to a DaoSession. Only attached instances
 * can use getLastMessage, update and refresh; on a detached instance these throw DaoException.
 * Getters fill in missing values: a null unread count reads as 0 and a null status reads as
 * normal. The other user or group is looked up through BJIMManager when no cached object is held,
 * and only for the matching chat type.
 */
package com.baijiahulian.hermes.dao;

import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Conversation {

    /**
     * Values of the status column; ConversationDao.loadAll returns only rows whose status equals
     * CONVERSATION_STATUS_NORMAL.
     */
    public static final int CONVERSATION_STATUS_NORMAL = 0;
    public static final int CONVERSATION_STATUS_DELETED = 1;
    /**
     * Values of the relation column; ConversationDao.readEntity maps a NULL RELATION column to
     * CONVERSATION_RELATION_NORMAL.
     */
    public static final int CONVERSATION_RELATION_NORMAL = 0;
    public static final int CONVERSATION_RELATION_GROUP_CLOSED = 2;

    private Long id;
    // 消息拥有者ID
    private long owner_id;
    // 拥有者的角色
    private IMConstants.IMMessageUserRole owner_r;
    // 对方用户或群组ID
    private long to_id;
    // 对方的角色
    private IMConstants.IMMessageUserRole to_r;
    // 最后一条消息ID
    private String last_msg_id;
    // 聊天类型
    private IMConstants.IMChatType chat_t;
    // 未读数
    private Integer unread_num;
    // 状态
    private Integer status;
    // 会话中的第一条消息msg_id
    private String first_msg_id;
    /**
     * A primitive int, so it is never null; the eight-argument constructor gives it 0, which is
     * CONVERSATION_RELATION_NORMAL.
     */
    private int relation;

    /**
     * 聊天的用户对象，在聊天类型为 {@link IMConstants.IMChatType#Chat} 的情况下有效
     */
    private User chatToUser;

    /**
     * 聊天的群组对象，在聊天类型为 {@link IMConstants.IMChatType#GroupChat} 的情况下有效
     */
    private Group chatToGroup;

    /**
     * Null until __setDaoSession runs; getLastMessage throws while it is null.
     */
    private transient DaoSession daoSession;

    private transient ConversationDao myDao;

    public Conversation() {
    }

    public Conversation(Long id) {
        this.id = id;
    }

    public Conversation(Long id, long owner_id, IMConstants.IMMessageUserRole owner_r, long to_id, IMConstants.IMMessageUserRole to_r, String last_msg_id, IMConstants.IMChatType chat_t, Integer unread_num) {
        // Passes relation 0, which equals CONVERSATION_RELATION_NORMAL.
        this(id, owner_id, owner_r, to_id, to_r, last_msg_id, chat_t, unread_num, 0);
    }

    public Conversation(Long id, long owner_id, IMConstants.IMMessageUserRole owner_r, long to_id, IMConstants.IMMessageUserRole to_r, String last_msg_id, IMConstants.IMChatType chat_t, Integer unread_num, int relation) {
        this.id = id;
        this.owner_id = owner_id;
        this.owner_r = owner_r;
        this.to_id = to_id;
        this.to_r = to_r;
        this.last_msg_id = last_msg_id;
        this.chat_t = chat_t;
        this.unread_num = unread_num;
        // A new object always starts with normal status; ConversationDao.readEntity then replaces
        // it with the stored value.
        this.status = CONVERSATION_STATUS_NORMAL;
        this.relation = relation;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so update and refresh throw until the object is
        // attached again.
        myDao = daoSession != null ? daoSession.getConversationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(long owner_id) {
        this.owner_id = owner_id;
    }

    public IMConstants.IMMessageUserRole getOwner_r() {
        return owner_r;
    }

    public void setOwner_r(IMConstants.IMMessageUserRole owner_r) {
        this.owner_r = owner_r;
    }

    public long getTo_id() {
        return to_id;
    }

    public void setTo_id(long to_id) {
        this.to_id = to_id;
    }

    public IMConstants.IMMessageUserRole getTo_r() {
        return to_r;
    }

    public void setTo_r(IMConstants.IMMessageUserRole to_r) {
        this.to_r = to_r;
    }

    public String getLast_msg_id() {
        return last_msg_id;
    }

    public void setLast_msg_id(String last_msg_id) {
        // Null is stored as "", so after this setter the getter never returns null; the
        // constructor can still store null, and getLastMessage treats both cases as empty.
        this.last_msg_id = last_msg_id == null ? "" : last_msg_id;
    }

    public IMConstants.IMChatType getChat_t() {
        return chat_t;
    }

    public void setChat_t(IMConstants.IMChatType chat_t) {
        this.chat_t = chat_t;
    }

    public Integer getUnread_num() {
        // A null count reads as 0, so bindValues always writes a number to UNREAD_NUM.
        return unread_num == null ? Integer.valueOf(0) : unread_num;
    }

    public void setUnread_num(Integer unread_num) {
        this.unread_num = unread_num;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        // A null status reads as CONVERSATION_STATUS_NORMAL, which is 0.
        return status == null ? CONVERSATION_STATUS_NORMAL : status.intValue();
    }

    public String getFirst_msg_id() {
        return first_msg_id;
    }

    public void setFirst_msg_id(String first_msg_id) {
        this.first_msg_id = first_msg_id;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getRelation() {
        return relation;
    }

    /**
     * Looks up the last message by its msg_id.
     */
    public IMMessage getLastMessage() {
        // Checks daoSession rather than myDao, because the query runs on the IMMessage DAO taken
        // from the session.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }


        IMMessage lastMsg = null;

        // A null or empty id skips the query entirely, so the method returns null.
        if (!StringUtils.isEmpty(getLast_msg_id())) {

            StringBuffer queryStrBuff = new StringBuffer(" where ");
            queryStrBuff.append(IMMessageDao.Properties.Msg_id.columnName).append("=?");

            // A bound parameter matches IMMessage rows by msg_id; if several rows match, the first
            // one returned is used.
            List<IMMessage> lastMsgList = daoSession.getIMMessageDao().queryRaw(queryStrBuff.toString(), getLast_msg_id());
            if (lastMsgList != null && lastMsgList.size() != 0) {
                lastMsg = lastMsgList.get(0);
            }
        }

        return lastMsg;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    private void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public User getChatToUser() {
        if (getChat_t() == IMConstants.IMChatType.Chat) {
            // Returns the cached user if one is set; otherwise it asks BJIMManager using to_id and
            // to_r. Any chat type other than Chat returns null.
            return chatToUser != null ? chatToUser : BJIMManager.getInstance().getUser(to_id, to_r, null);
        } else {
            return null;
        }
    }

    public Group getChatToGroup() {
        if (getChat_t() == IMConstants.IMChatType.GroupChat) {
            // Returns the cached group if one is set; otherwise it asks BJIMManager using to_id
            // alone. Any chat type other than GroupChat returns null.
            return chatToGroup != null ? chatToGroup : BJIMManager.getInstance().getGroup(to_id, null);
        } else {
            return null;
        }
    }

}
