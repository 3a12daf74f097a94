/*
 * Opens two SQLite databases through greenDAO helpers. One file holds messages and conversations,
 * and the other holds contacts, groups, group members and users. The class hands out the DAOs of
 * each. The constructor opens both files, so the object is usable right after construction.
 * release closes both, and after that every getter and query here hits a null session. The query
 * methods build SQL from column names held in the DAO Properties classes. Each one reads either a
 * single aggregate through a raw Cursor or the first row of a greenDAO raw query, and returns null
 * or 0 when nothing matches.
 */
package com.baijiahulian.hermes.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.utils.LogHelper;

import java.util.List;

public class IMStorageHelper {
    /**
     * Database behind daoSession, holding messages and conversations; checkMessageStatus also
     * writes to it directly and getDb returns it.
     */
    private SQLiteDatabase db;
    /**
     * Database behind daoSessionInfo, holding the contact, group, group member and user tables.
     */
    private SQLiteDatabase dbInfo;

    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private DaoMasterInfo.DevOpenHelper helperInfo;
    private DaoMasterInfo daoMasterInfo;
    private DaoSessionInfo daoSessionInfo;

    public IMStorageHelper() {
        init();
    }

    /**
     * Opens "bjhl-hermes-db" first and then "bjhl-hermes-info-db", using the context from
     * IMEnvironment, so that singleton must already hold a context. getWritableDatabase creates or
     * upgrades each file through its DevOpenHelper before a session is built on it.
     */
    protected void init() {
        helper = new DaoMaster.DevOpenHelper(IMEnvironment.getInstance().getContext(), "bjhl-hermes-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        helperInfo = new DaoMasterInfo.DevOpenHelper(IMEnvironment.getInstance().getContext(), "bjhl-hermes-info-db", null);
        dbInfo = helperInfo.getWritableDatabase();
        daoMasterInfo = new DaoMasterInfo(dbInfo);
        daoSessionInfo = daoMasterInfo.newSession();
    }

    /**
     * Tears down the message stack and then the info stack, each in the order session, master,
     * database, helper. All steps share one try, so an exception stops the remaining steps and is
     * only logged. The fields are set to null, so any later DAO or query call ends in
     * NullPointerException.
     */
    public void release() {
        try {
            daoSession.clear();
            daoSession = null;
            daoMaster = null;
            // Closes the database only while it is still open; the helper is closed right after in
            // either case.
            if (null != db && db.isOpen()) {
                db.close();
            }
            db = null;
            helper.close();
            helper = null;

            daoSessionInfo.clear();
            daoSessionInfo = null;
            daoMasterInfo = null;
            if (null != dbInfo && dbInfo.isOpen()) {
                dbInfo.close();
            }
            dbInfo = null;
            helperInfo.close();
            helperInfo = null;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.error(getClass(), e);
        }
    }

    /**
     * The contact, group, group member and user DAOs come from the info session, while the message
     * and conversation DAOs below come from the message session.
     */
    public ContactDao getContactDao() {
        return daoSessionInfo.getContactDao();
    }

    public GroupDao getGroupDao() {
        return daoSessionInfo.getGroupDao();
    }

    public GroupMemberDao getGroupMemberDao() {
        return daoSessionInfo.getGroupMemberDao();
    }

    public UserDao getUserDao() {
        return daoSessionInfo.getUserDao();
    }

    public IMMessageDao getMessageDao() {
        return daoSession.getIMMessageDao();
    }

    public ConversationDao getConversationDao() {
        return daoSession.getConversationDao();
    }

    /**
     * Clears both sessions and then calls clear on the group DAO; unlike release, it keeps both
     * databases open.
     */
    public void clear() {
        daoSession.clear();
        daoSessionInfo.clear();
        getGroupDao().clear();
    }

    /**
     * Sums Unread_num over this owner's conversations whose Relation column is 0, with the owner
     * id and role value joined into the SQL as numbers. The result stays 0 only when the cursor is
     * null or has no first row. SUM over no matching rows still returns one row, holding SQL NULL.
     */
    public int queryAllConversationUnreadNum(long owner_id, IMConstants.IMMessageUserRole owner_r) {
        Cursor cursor = daoSession.getConversationDao().getDatabase().rawQuery
                (" select sum(" + ConversationDao.Properties.Unread_num.columnName + ") from CONVERSATION where "
                                + ConversationDao.Properties.Owner_id.columnName + "=" + owner_id + " and " + ConversationDao.Properties.Owner_r.columnName +
                                "=" + owner_r.value() + " and " + ConversationDao.Properties.Relation.columnName + "=0"
                        , new String[]{});
        int unread_num = 0;
        try {
            if (null != cursor && cursor.moveToFirst()) {
                unread_num = cursor.getInt(0);
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unread_num;
    }

    /**
     * Computes the same sum as queryAllConversationUnreadNum but over rows whose Relation column
     * is 2, so the two methods count disjoint sets of conversations.
     */
    public int querySumOfUnreadNumBeenHiden(long ownerId, IMConstants.IMMessageUserRole ownerRole) {
        Cursor cursor = daoSession.getConversationDao().getDatabase().rawQuery
                (" select sum(" + ConversationDao.Properties.Unread_num.columnName + ") from CONVERSATION where "
                                + ConversationDao.Properties.Owner_id.columnName + "=" + ownerId
                                + " and " + ConversationDao.Properties.Owner_r.columnName + "=" + ownerRole.value()
                                + " and ("
                                + ConversationDao.Properties.Relation.columnName + "=2"
                                + ")"
                        , new String[]{});
        int unread_num = 0;
        try {
            if (null != cursor && cursor.moveToFirst()) {
                unread_num = cursor.getInt(0);
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unread_num;
    }

    /**
     * Returns the Msg_id of the highest-ordered Chat-type message received by this owner in this
     * role, or null when there is none. greenDAO's queryRaw appends this text after its own select
     * from the message table, which is why it starts with where.
     */
    public String queryConversationChatLastMsgId(long ownerId, IMConstants.IMMessageUserRole ownerRole) {
        String query = " where " + IMMessageDao.Properties.Chat_t.columnName + "=" + IMConstants.IMChatType.Chat.value()
                + " and " + IMMessageDao.Properties.Receiver.columnName + "=" + ownerId
                + " and " + IMMessageDao.Properties.Receiver_r.columnName + "=" + ownerRole.value()
                + " ORDER BY " + IMMessageDao.Properties.Msg_id.columnName + " DESC LIMIT 1";

        List<IMMessage> list = daoSession.getIMMessageDao().queryRaw(query);

        return list.size() <= 0 ? null : list.get(0).getMsg_id();
    }

    /**
     * Lists Chat-type messages this owner sent in this role that reached SEND_SUCC and whose
     * Msg_id compares greater than max_msg_id. That id is passed as a bound argument rather than
     * joined into the text.
     */
    public List<IMMessage> queryMyMessageAfterLastMsgId(long ownerId, IMConstants.IMMessageUserRole ownerRole, String max_msg_id) {
        String query = "where " + IMMessageDao.Properties.Chat_t.columnName + " = " + IMConstants.IMChatType.Chat.value()
                + " and " + IMMessageDao.Properties.Sender.columnName + " = " + ownerId
                + " and " + IMMessageDao.Properties.Sender_r.columnName + " = " + ownerRole.value()
                + " and " + IMMessageDao.Properties.Status.columnName + " = " + IMConstants.IMMessageStatus.SEND_SUCC.value()
                + " and " + IMMessageDao.Properties.Msg_id.columnName + " > ?";
        return daoSession.getIMMessageDao().queryRaw(query, String.valueOf(max_msg_id));
    }


    /**
     * Group variant: the receiver must be groupId and the chat type GroupChat, and the other
     * filters match queryMyMessageAfterLastMsgId.
     */
    public List<IMMessage> queryMyMessageAfterLastMsgIdInGroup(long groupId, long ownerId,
                                                               IMConstants.IMMessageUserRole ownerRole, String max_msg_id) {
        String query = "where " + IMMessageDao.Properties.Chat_t.columnName + " = " + IMConstants.IMChatType.GroupChat.value()
                + " and " + IMMessageDao.Properties.Receiver.columnName + " = " + groupId
                + " and " + IMMessageDao.Properties.Sender.columnName + " = " + ownerId
                + " and " + IMMessageDao.Properties.Sender_r.columnName + " = " + ownerRole.value()
                + " and " + IMMessageDao.Properties.Status.columnName + " = " + IMConstants.IMMessageStatus.SEND_SUCC.value()
                + " and " + IMMessageDao.Properties.Msg_id.columnName + " > ? ";
        return daoSession.getIMMessageDao().queryRaw(query, String.valueOf(max_msg_id));
    }

    /**
     * Ascending order with LIMIT 1 yields the lowest Msg_id in the conversation, and null when the
     * conversation has no stored message.
     */
    public String queryConversationMinMsgId(long conversationId) {
        String query = " where " + IMMessageDao.Properties.Conversation_id.columnName + "=" + conversationId
                + " ORDER BY " + IMMessageDao.Properties.Msg_id.columnName + " ASC LIMIT 1";

        List<IMMessage> list = daoSession.getIMMessageDao().queryRaw(query);

        return list.size() <= 0 ? null : list.get(0).getMsg_id();
    }

    /**
     * Has no where clause, so it looks at every stored message regardless of owner or
     * conversation.
     */
    public String queryAllMessageMaxMsgId() {
        String query = " ORDER BY " + IMMessageDao.Properties.Msg_id.columnName + " DESC LIMIT 1";

        List<IMMessage> list = daoSession.getIMMessageDao().queryRaw(query);
        return list.size() == 0 ? null : list.get(0).getMsg_id();
    }

    public String queryConversationMaxMsgId(long conversationId) {
        String query = " where " + IMMessageDao.Properties.Conversation_id.columnName + "=" + conversationId
                + " ORDER BY " + IMMessageDao.Properties.Msg_id.columnName + " DESC LIMIT 1";

        List<IMMessage> list = daoSession.getIMMessageDao().queryRaw(query);

        return list.size() <= 0 ? null : list.get(0).getMsg_id();
    }

    /**
     * Filters only on the receiver column, so any message addressed to this id counts, whatever
     * its chat type.
     */
    public String queryGroupChatLastMsgId(long groupId) {
        String query = " where " + IMMessageDao.Properties.Receiver.columnName + "=" + groupId
                + " ORDER BY " + IMMessageDao.Properties.Msg_id.columnName + " DESC LIMIT 1";

        List<IMMessage> imMessageList = daoSession.getIMMessageDao().queryRaw(query);
        if (imMessageList == null || imMessageList.size() == 0) {
            return null;
        }
        return imMessageList.get(0).getMsg_id();
    }

    public String queryGroupConversationLastMsgIdWithoutSender(long groupId, long sender, IMConstants.IMMessageUserRole send_r) {
        String query = " where " + IMMessageDao.Properties.Receiver.columnName + "=" + groupId
                + " and " + IMMessageDao.Properties.Sender.columnName + "<>" + sender
                + " ORDER BY " + IMMessageDao.Properties.Msg_id.columnName + " DESC LIMIT 1";

        List<IMMessage> imMessageList = daoSession.getIMMessageDao().queryRaw(query);
        if (imMessageList == null || imMessageList.size() == 0) {
            return null;
        }
        return imMessageList.get(0).getMsg_id();
    }

    /**
     * Marks every message still in SENDING as SEND_FAIL with a single UPDATE on the message
     * database.
     */
    public void checkMessageStatus() {
        db.execSQL("UPDATE IMMESSAGE SET " + IMMessageDao.Properties.Status.columnName + "="
                + IMConstants.IMMessageStatus.SEND_FAIL.value() + " where " + IMMessageDao.Properties.Status.columnName
                + "=" + IMConstants.IMMessageStatus.SENDING.value());
    }

    /**
     * Runs the same query as queryConversationMaxMsgId and returns the same result.
     */
    public String getConversationMaxMsgId(long conversationId) {
        String query = " where " + IMMessageDao.Properties.Conversation_id.columnName + "=" + conversationId
                + " ORDER BY " + IMMessageDao.Properties.Msg_id.columnName + " DESC LIMIT 1";

        List<IMMessage> imMessageList = daoSession.getIMMessageDao().queryRaw(query);
        if (imMessageList == null || imMessageList.size() == 0) {
            return null;
        }
        return imMessageList.get(0).getMsg_id();
    }

    /**
     * Deletes NOTIFICATION messages whose Msg_id contains a dot anywhere: LIKE '%.%' matches an id
     * such as 12.5 but not 125.
     */
    public void deleteDirtyMessages() {
        StringBuilder builder = new StringBuilder();
        builder.append(" delete from ").append("IMMESSAGE").append(" where ")
                .append(IMMessageDao.Properties.Msg_id.columnName).append(" like '%.%'")
                .append(" and ").append(IMMessageDao.Properties.Msg_t.columnName).append("=").append(IMConstants.IMMessageType.NOTIFICATION.value());
        getDb().execSQL(builder.toString());
    }

    /**
     * Returns the message database only; the info database is not exposed.
     */
    public SQLiteDatabase getDb() {
        return db;
    }
}
