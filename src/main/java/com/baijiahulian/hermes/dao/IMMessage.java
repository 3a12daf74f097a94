/*
 * Holds one chat message, pairing its stored columns with objects derived from them: body JSON is
 * parsed into a typed IMMessageBody chosen by msg_t, ext JSON into a map, and sender or receiver
 * ids are resolved lazily into User or Group objects through BJIMManager. Setters that take
 * objects keep the raw columns in step, for example setReceiveUser writes the receiver id, role
 * and chat type, and setMessageBody re-serializes body. Once __setDaoSession attaches a session,
 * update, delete, refresh and getConversation work through that session's DAOs; while detached
 * they throw DaoException. msg_t has to be set before body is assigned, because parsing dispatches
 * on it.
 */
package com.baijiahulian.hermes.dao;

import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.models.IMAudioMessageBody;
import com.baijiahulian.hermes.models.IMCardMessageBody;
import com.baijiahulian.hermes.models.IMCmdMessageBody;
import com.baijiahulian.hermes.models.IMEmojiMessageBody;
import com.baijiahulian.hermes.models.IMImgMessageBody;
import com.baijiahulian.hermes.models.IMLocationMessageBody;
import com.baijiahulian.hermes.models.IMMessageBody;
import com.baijiahulian.hermes.models.IMNotificationMessageBody;
import com.baijiahulian.hermes.models.IMTxtMessageBody;
import com.baijiahulian.hermes.utils.JsonToMap;
import com.google.gson.JsonObject;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Entity of a chat message.
 */
public class IMMessage {

    private Long id;
    private String msg_id;
    private long sender;
    /**
     * A user is identified by its id together with this role; getSendUser looks the sender up by
     * both.
     */
    private IMConstants.IMMessageUserRole sender_r;
    /**
     * group or user
     */
    private long receiver;
    private IMConstants.IMMessageUserRole receiver_r;
    /**
     * Raw JSON kept in step with messageBody: setBody parses it, and setMessageBody rebuilds it.
     */
    private String body;
    private String ext;
    private java.util.Date create_at;
    private IMConstants.IMChatType chat_t;
    private IMConstants.IMMessageType msg_t;
    private IMConstants.IMMessageStatus status;
    /**
     * is read
     */
    private Integer read;
    private Integer played;
    private String sign;
    private long conversation_id;

    /**
     * to-one (receive_group, receive_user), send_user
     */
    private Group receiveGroup;
    private User receiveUser;
    private User sendUser;

    private IMMessageBody messageBody;

    /**
     * Conversation id that the cached conversation was loaded for; when it differs from
     * conversation_id, getConversation reloads.
     */
    private Long conversation__resolvedKey;

    private Conversation conversation;
    /**
     * Parsed form of ext; when non-empty, getExt serializes it back into ext, so edits made
     * through getExtention are persisted.
     */
    private Map extDictionary;

    public IMMessage() {
        // New messages start in INIT status; read and played stay null until set.
        this.status = IMConstants.IMMessageStatus.INIT;
    }

    protected IMMessage(String msg_id, long sender, IMConstants.IMMessageUserRole sender_r, long receiver, IMConstants.IMMessageUserRole receiver_r, String body, String ext, Date create_at, IMConstants.IMChatType chat_t, IMConstants.IMMessageType msg_t, IMConstants.IMMessageStatus status, Integer read, Integer played, String sign, long conversation_id) {
        // id stays null so an insert assigns a row id; body is set last because parsing it needs
        // msg_t, which is assigned above.
        this.id = null;
        this.msg_id = msg_id;
        this.sender = sender;
        this.sender_r = sender_r;
        this.receiver = receiver;
        this.receiver_r = receiver_r;
        setExt(ext);
        this.create_at = create_at;
        this.chat_t = chat_t;
        this.msg_t = msg_t;
        this.status = status;
        this.read = read;
        this.played = played;
        this.sign = sign;
        this.conversation_id = conversation_id;
        setBody(body);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches the message DAO so that update, delete and refresh need no lookup; a null session
        // detaches the entity again.
        myDao = daoSession != null ? daoSession.getIMMessageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public IMConstants.IMMessageUserRole getSender_r() {
        return sender_r;
    }

    public void setSender_r(IMConstants.IMMessageUserRole sender_r) {
        this.sender_r = sender_r;
    }

    public long getReceiver() {
        return receiver;
    }

    public void setReceiver(long receiver) {
        this.receiver = receiver;
    }

    public IMConstants.IMMessageUserRole getReceiver_r() {
        return receiver_r;
    }

    public void setReceiver_r(IMConstants.IMMessageUserRole receiver_r) {
        this.receiver_r = receiver_r;
    }

    public void setReceiveUser(User receiver) {
        // Also switches the chat type to Chat, which getReceiveUser requires before it returns
        // anything; receiver must be non-null.
        this.receiveUser = receiver;
        setReceiver(receiver.getUser_id());
        setReceiver_r(receiver.getRole());
        setChat_t(IMConstants.IMChatType.Chat);
    }

    public User getReceiveUser() {
        // Returns null for any other chat type; otherwise the user is looked up once by receiver
        // id and role and then cached.
        if (getChat_t() != IMConstants.IMChatType.Chat) return null;
        if (receiveUser == null) {
            receiveUser = BJIMManager.getInstance().getUser(receiver, receiver_r, null);
        }
        return receiveUser;
    }

    public void setReceiveGroup(Group group) {
        this.receiveGroup = group;
        setReceiver(group.getGroup_id());
        // Group receivers always carry the role with value 0 in place of a user role.
        setReceiver_r(IMConstants.IMMessageUserRole.valueOf(0));
        setChat_t(IMConstants.IMChatType.GroupChat);
    }

    public Group getReceiveGroup() {
        // Returns null unless the chat type is GroupChat; the group is looked up by receiver id on
        // first access.
        if (getChat_t() != IMConstants.IMChatType.GroupChat) return null;
        if (receiveGroup == null) {
            receiveGroup = BJIMManager.getInstance().getGroup(receiver, null);
        }
        return receiveGroup;
    }

    public void setSendUser(User sender) {
        // Keeps the sender id and role in step with the cached user.
        this.sendUser = sender;
        setSender(sender.getUser_id());
        setSender_r(sender.getRole());
    }

    public User getSendUser() {
        // Looked up once by sender id and role, then served from the cache.
        if (sendUser == null) {
            sendUser = BJIMManager.getInstance().getUser(sender, sender_r, null);
        }
        return sendUser;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        // Re-parses on each call; msg_t must already be set, since convertBodyToMessageBody
        // switches on it.
        this.body = body;
        this.messageBody = convertBodyToMessageBody(msg_t, body);
    }

    public String getExt() {
        // An empty or null dictionary leaves ext as last set, so the stored string is returned
        // unchanged.
        if (extDictionary != null && !extDictionary.isEmpty()) {
            this.ext = IMEnvironment.getInstance().getGson().toJson(this.extDictionary);
        }
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
        // Parsing is skipped for an empty string and for a JSON empty string literal, leaving
        // extDictionary as it was.
        if (StringUtils.isNotEmpty(ext) && !ext.equals("\"\"")) {
            try {
                JsonObject object = IMEnvironment.getInstance().getJsonParse().parse(ext).getAsJsonObject();
                extDictionary = JsonToMap.toMap(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Date getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Date create_at) {
        this.create_at = create_at;
    }

    public IMConstants.IMChatType getChat_t() {
        return chat_t;
    }

    public void setChat_t(IMConstants.IMChatType chat_t) {
        this.chat_t = chat_t;
    }

    public IMConstants.IMMessageType getMsg_t() {
        return msg_t;
    }

    public void setMsg_t(IMConstants.IMMessageType msg_t) {
        this.msg_t = msg_t;
    }

    public IMConstants.IMMessageStatus getStatus() {
        return status;
    }

    public void setStatus(IMConstants.IMMessageStatus status) {
        this.status = status;
    }

    public Integer getRead() {
        return read;
    }

    public void setRead(Integer read) {
        this.read = read;
    }

    public Integer getPlayed() {
        return played;
    }

    public void setPlayed(Integer played) {
        this.played = played;
    }

    public String getSign() {
        // Generated lazily from the sender id followed by the current milliseconds, e.g. sender 42
        // at 1000 ms gives "421000", and then kept, so later calls return the same value.
        if (StringUtils.isEmpty(sign)) {
            sign = "" + getSender() + System.currentTimeMillis();
        }
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(long conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setMessageBody(IMMessageBody body) {
        // body must be non-null; the raw body string is rebuilt from it so that both stay
        // consistent.
        this.messageBody = body;
        this.body = messageBody.toJsonString();
    }

    public Map getExtention() {
        // Creates an empty map on demand so callers can add entries; those entries reach ext once
        // the map is non-empty and getExt is called.
        if (this.extDictionary == null) {
            this.extDictionary = new HashMap();
        }
        return this.extDictionary;
    }

    public IMMessageBody getMessageBody() {
        return messageBody;
    }

    /** To-one relationship, resolved on first access. */
    public Conversation getConversation() {
        // Loads on first access or after conversation_id changes, and throws if no session is
        // attached; the object and its key are updated together under the lock.
        long __key = conversation_id;
        if (conversation__resolvedKey == null || !conversation__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConversationDao targetDao = daoSession.getConversationDao();
            Conversation conversationNew = targetDao.load(__key);
            synchronized (this) {
                conversation = conversationNew;
            	conversation__resolvedKey = __key;
            }
        }
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        // Null is rejected because conversation_id is a non-null column; the id and resolved key
        // are taken from the given conversation, so a later getConversation makes no reload.
        if (conversation == null) {
            throw new DaoException("To-one property 'conversation_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.conversation = conversation;
            conversation_id = conversation.getId();
            conversation__resolvedKey = conversation_id;
        }
    }

    // KEEP METHODS - put your custom methods here
    public boolean isRead() {
        // A stored value of 1 means read; any other value counts as unread.
        return getRead() == 1;
    }

    public void markRead() {
        // Writes to the database only when the flag actually changes; update throws if the entity
        // is detached.
        if (!isRead()) {
            setRead(1);
            update();
        }
    }

    public boolean isPlayed() {
        // A stored value of 1 means played.
        return getPlayed() == 1;
    }

    public void markPlayed() {
        // Like markRead, updates only on a change and needs an attached session.
        if (!isPlayed()) {
            setPlayed(1);
            update();
        }
    }
    // KEEP METHODS END

    // KEEP METHODS - put your custom methods here
    private static IMMessageBody convertBodyToMessageBody(IMConstants.IMMessageType type, String bodyJsonString) {
        // Any type without its own case, including one added later, falls back to a text body.
        IMMessageBody body;
        switch (type) {
            case TXT:
                body = new IMTxtMessageBody();
                break;
            case IMG:
                body = new IMImgMessageBody();
                break;
            case AUDIO:
                body = new IMAudioMessageBody();
                break;
            case LOCATION:
                body = new IMLocationMessageBody();
                break;
            case NOTIFICATION:
                body = new IMNotificationMessageBody();
                break;
            case CARD:
                body = new IMCardMessageBody();
                break;
            case EMOJI:
                body = new IMEmojiMessageBody();
                break;
            case CMD:
                body = new IMCmdMessageBody();
                break;
            default:
                body = new IMTxtMessageBody();
                break;
        }
        try {
            // A parse failure is only logged; the body object is still returned, holding whatever
            // fields were set before the failure.
            body.initWithJsonString(bodyJsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (body);
    }

    // KEEP METHODS END
    /** Used for active entity operations. */
    private transient IMMessageDao myDao;

    /**
     * Transient, so it is not serialized; both it and myDao are set together by __setDaoSession.
     */
    private transient DaoSession daoSession;

    public void delete() {
        // Deletes this message's row through the cached DAO; a detached entity throws instead.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    public void update() {
        // Writes all current fields back to the existing row.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    public void refresh() {
        // Reloads the fields from the database, overwriting unsaved changes.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
