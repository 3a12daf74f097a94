/*
 * Maps Conversation objects to the CONVERSATION SQLite table with greenDAO. DaoMaster calls the
 * static createTable and dropTable methods. bindValues writes an object into an insert or update
 * statement, and the readEntity methods turn a cursor row back into an object. Each Property
 * ordinal equals the column's position in the CREATE statement, equals the cursor offset, and is
 * one less than the bind index. Enum fields are stored as ints through value() and restored
 * through valueOf. The extra query methods build raw SQL from the owner id and role: they load one
 * conversation, list active ones, reset unread counts, select rows by last message id, and delete
 * a fixed group of rows.
 */
package com.baijiahulian.hermes.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMConstants.IMChatType;
import com.baijiahulian.hermes.IMConstants.IMMessageUserRole;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "CONVERSATION".
 */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    /**
     * This name is used in the CREATE and DROP statements and in the raw UPDATE and DELETE
     * statements below.
     */
    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal; it must match the column order in createTable
         * and the offsets in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Owner_id = new Property(1, long.class, "owner_id", false, "OWNER_ID");
        public final static Property Owner_r = new Property(2, int.class, "owner_r", false, "OWNER_R");
        public final static Property To_id = new Property(3, long.class, "to_id", false, "TO_ID");
        public final static Property To_r = new Property(4, Integer.class, "to_r", false, "TO_R");
        public final static Property Last_msg_id = new Property(5, String.class, "last_msg_id", false, "LAST_MSG_ID");
        public final static Property Chat_t = new Property(6, int.class, "chat_t", false, "CHAT_T");
        public final static Property Unread_num = new Property(7, Integer.class, "unread_num", false, "UNREAD_NUM");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property First_msg_id = new Property(9, String.class, "first_msg_id", false, "FIRST_MSG_ID");
        public final static Property Relation = new Property(10, Integer.class, "relation", false, "RELATION");
    }

    /**
     * Stored so that attachEntity can give it to every object this DAO loads or inserts.
     */
    private DaoSession daoSession;


    public ConversationDao(DaoConfig config) {
        super(config);
    }

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set to true, running this on a database that already has the table does
        // nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OWNER_ID' INTEGER NOT NULL ," + // 1: owner_id
                "'OWNER_R' INTEGER NOT NULL ," + // 2: owner_r
                "'TO_ID' INTEGER NOT NULL ," + // 3: to_id
                "'TO_R' INTEGER," + // 4: to_r
                "'LAST_MSG_ID' TEXT," + // 5: last_msg_id
                "'CHAT_T' INTEGER NOT NULL ," + // 6: chat_t
                "'UNREAD_NUM' INTEGER," + // 7: unread_num
                "'STATUS' INTEGER," + // 8: status
                "'FIRST_MSG_ID' TEXT," + // 9: first_msg_id
                "'RELATION' INTEGER);"); // 10: relation
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Conversation entity) {
        // Clearing first makes each nullable column that is skipped below bind as NULL, instead of
        // keeping the previous object's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound and becomes NULL, so SQLite AUTOINCREMENT picks the key;
            // updateKeyAfterInsert then writes it back to the object.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwner_id());
        // owner_r, to_r and chat_t must be non-null here, because value() is called on each of
        // them directly.
        stmt.bindLong(3, entity.getOwner_r().value());
        stmt.bindLong(4, entity.getTo_id());

        // to_r itself must be set; the null check below only applies to the result of value().
        Integer to_r = entity.getTo_r().value();
        if (to_r != null) {
            stmt.bindLong(5, to_r);
        }

        String last_msg_id = entity.getLast_msg_id();
        if (last_msg_id != null) {
            stmt.bindString(6, last_msg_id);
        }
        stmt.bindLong(7, entity.getChat_t().value());

        // getUnread_num never returns null, so this column always receives a number (0 when the
        // count is unset).
        Integer unread_num = entity.getUnread_num();
        if (unread_num != null) {
            stmt.bindLong(8, unread_num);
        }

        Integer status = entity.getStatus();
        // getStatus returns a primitive int that is boxed here, so an unset status is stored as 0.
        stmt.bindLong(9, status == null ? 0 : status.intValue());
        String first_msg_id = entity.getFirst_msg_id();
        if (first_msg_id != null) {
            stmt.bindString(10, first_msg_id);
        }
        Integer relation = entity.getRelation();
        // The primitive relation is boxed, so RELATION always receives a value, 0 by default.
        stmt.bindLong(11, relation == null ? 0 : relation.intValue());
    }

    @Override
    protected void attachEntity(Conversation entity) {
        super.attachEntity(entity);
        // Attaching the session is what lets the loaded object call getLastMessage, update and
        // refresh.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 (_id); a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // The constructor forces status to normal and relation to 0; the statements below then
        // overwrite status, first_msg_id and relation from columns 8 to 10.
        Conversation entity = new Conversation( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // owner_id
                IMMessageUserRole.valueOf(cursor.getInt(offset + 2)), // owner_r
                cursor.getLong(offset + 3), // to_id
                IMMessageUserRole.valueOf(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4)), // to_r
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // last_msg_id
                IMChatType.valueOf(cursor.getInt(offset + 6)), // chat_t
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // unread_num
        );
        // A NULL status column reads as CONVERSATION_STATUS_NORMAL.
        entity.setStatus(cursor.isNull(offset + 8) ? Conversation.CONVERSATION_STATUS_NORMAL : cursor.getInt(offset + 8));

        entity.setFirst_msg_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Rows stored before upgradeIM20 added RELATION as a nullable column hold NULL there;
        // these read as CONVERSATION_RELATION_NORMAL.
        entity.setRelation(cursor.isNull(offset + 10) ? Conversation.CONVERSATION_RELATION_NORMAL : cursor.getInt(offset + 10));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // The refresh variant: it rewrites every field of an existing object in place, using the
        // same NULL defaults as the version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwner_id(cursor.getLong(offset + 1));
        entity.setOwner_r(IMMessageUserRole.valueOf(cursor.getInt(offset + 2)));
        entity.setTo_id(cursor.getLong(offset + 3));
        entity.setTo_r(IMMessageUserRole.valueOf(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4)));
        entity.setLast_msg_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChat_t(IMChatType.valueOf(cursor.getInt(offset + 6)));
        entity.setUnread_num(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? Conversation.CONVERSATION_STATUS_NORMAL : cursor.getInt(offset + 8));
        entity.setFirst_msg_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRelation(cursor.isNull(offset + 10) ? Conversation.CONVERSATION_RELATION_NORMAL : cursor.getInt(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // The rowid SQLite returns is the _id value, because _id is declared INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Conversation entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update and refresh run for this entity.
        return true;
    }


    public Conversation load(long owner_id, IMMessageUserRole owner_r, long otherUserOrGroupId, IMMessageUserRole userRole, IMConstants.IMChatType chatType) {
        // -1 turns off the status filter in the overload below.
        return load(owner_id, owner_r, otherUserOrGroupId, userRole, chatType, -1);
    }

    public Conversation load(long owner_id, IMMessageUserRole owner_r, long otherUserOrGroupId, IMMessageUserRole userRole, IMConstants.IMChatType chatType, int status) {
        // Values are joined into the SQL as numbers. For owner 5, other id 9, status 1 and a group
        // chat, the clause is " where OWNER_ID=5 and OWNER_R=<role> and TO_ID=9 and STATUS=1 and
        // CHAT_T=<type>".
        StringBuffer queryStrBuff = new StringBuffer(" where ");

        String subStr = "";
        // TO_R is matched only for one-to-one chats; for other chat types the clause does not
        // check it.
        if (chatType == IMConstants.IMChatType.Chat) {
            subStr += " and " + Properties.To_r.columnName + "=" + userRole.value();
        }

        // -1 means any status
        if (status != -1) {
            subStr += " and " + Properties.Status.columnName + "=" + status;
        }

        queryStrBuff.append(Properties.Owner_id.columnName).append("=").append(owner_id).append(" and ");
        queryStrBuff.append(Properties.Owner_r.columnName).append("=").append(owner_r.value()).append(" and ");
        queryStrBuff.append(Properties.To_id.columnName).append("=").append(otherUserOrGroupId);
        queryStrBuff.append(subStr);
        queryStrBuff.append(" and " + Properties.Chat_t.columnName + "=").append(chatType.value());

        // subStr is appended between TO_ID and CHAT_T, so each of its parts must begin with " and
        // ".
        List<Conversation> list = queryRaw(queryStrBuff.toString());
        // Returns only the first matching row, or null when nothing matches.
        return list.size() == 0 ? null : list.get(0);
    }

    public List<Conversation> loadAll(long owner_id, IMMessageUserRole owner_r) {
        StringBuffer queryStrBuff = new StringBuffer(" where ");
        queryStrBuff.append(Properties.Owner_id.columnName).append("=").append(owner_id);
        queryStrBuff.append(" and ");
        queryStrBuff.append(Properties.Owner_r.columnName).append("=").append(owner_r.value());
        queryStrBuff.append(" and ");
        // Only conversations with normal status are returned.
        queryStrBuff.append(Properties.Status.columnName).append("=").append(Conversation.CONVERSATION_STATUS_NORMAL);
        queryStrBuff.append(" ORDER BY ");
        // LAST_MSG_ID is a TEXT column, so the sort is by string: with descending order "9" comes
        // before "10".
        queryStrBuff.append(Properties.Last_msg_id.columnName).append(" DESC ");
        List<Conversation> list = queryRaw(queryStrBuff.toString());
        return list;
    }

    public void resetAllConversationUnreadNum(long owner_id, IMMessageUserRole owner_role) {
        StringBuilder sql = new StringBuilder();
        // Sets the count to 0 for every conversation of this owner and role, whatever its status.
        sql.append(" update ").append(TABLENAME).append(" set ").append(Properties.Unread_num.columnName).append("=").append(0);
        sql.append(" where ");
        sql.append(Properties.Owner_id.columnName).append("=").append(owner_id);
        sql.append(" and ");
        sql.append(Properties.Owner_r.columnName).append("=").append(owner_role.value());
        // Raw execSQL changes only the table; Conversation objects already in memory keep their
        // old unread_num until they are refreshed.
        getDatabase().execSQL(sql.toString());
    }

    public List<Conversation> loadAllWithLastMessageIsAttention() {
        StringBuffer queryStrBuff = new StringBuffer(" where ");
        queryStrBuff.append(Properties.Last_msg_id.columnName);
        // LIKE '%.%' matches any LAST_MSG_ID that contains a dot anywhere. There is no filter on
        // owner or status.
        queryStrBuff.append(" like '%.%'");
        List<Conversation> list = queryRaw(queryStrBuff.toString());
        return list;
    }

    public void deleteAllStrangerConversation() {
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(TABLENAME).append(" where ");
        // Deletes, rather than marks, every row with this exact TO_ID and TO_R pair, for all
        // owners.
        sb.append(Properties.To_id.columnName).append("=").append(-1000100);
        sb.append(" and ");
        sb.append(Properties.To_r.columnName).append("=").append(-2);
        getDatabase().execSQL(sb.toString());
    }
}
