/*
 * Maps IMMessage entities to and from the IMMESSAGE table for greenDAO. bindValues writes the
 * sixteen columns for inserts and updates, and the two readEntity methods rebuild an entity from
 * the same column positions. Enum fields are stored as their integer value() and read back with
 * valueOf, while null strings, dates and Integers are left unbound so that they are stored as
 * NULL. The DaoSession given at construction is attached to every entity the DAO manages. Two raw
 * queries add paging by msg_id within a conversation and lookup of a single msg_id.
 */
package com.baijiahulian.hermes.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.baijiahulian.hermes.IMConstants;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Collections;
import java.util.List;

/**
 * DAO for table "IMMESSAGE".
 */
public class IMMessageDao extends AbstractDao<IMMessage, Long> {

    public static final String TABLENAME = "IMMESSAGE";

    /**
     * Properties of entity IMMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column index; it must agree with the CREATE TABLE
         * order, the cursor offsets in readEntity and the bind indexes, which are this index plus
         * one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg_id = new Property(1, String.class, "msg_id", false, "MSG_ID");
        public final static Property Sender = new Property(2, long.class, "sender", false, "SENDER");
        public final static Property Sender_r = new Property(3, int.class, "sender_r", false, "SENDER_R");
        public final static Property Receiver = new Property(4, long.class, "receiver", false, "RECEIVER");
        public final static Property Receiver_r = new Property(5, int.class, "receiver_r", false, "RECEIVER_R");
        public final static Property Body = new Property(6, String.class, "body", false, "BODY");
        public final static Property Ext = new Property(7, String.class, "ext", false, "EXT");
        public final static Property Create_at = new Property(8, java.util.Date.class, "create_at", false, "CREATE_AT");
        public final static Property Chat_t = new Property(9, int.class, "chat_t", false, "CHAT_T");
        public final static Property Msg_t = new Property(10, int.class, "msg_t", false, "MSG_T");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property Read = new Property(12, Integer.class, "read", false, "READ");
        public final static Property Played = new Property(13, Integer.class, "played", false, "PLAYED");
        public final static Property Sign = new Property(14, String.class, "sign", false, "SIGN");
        public final static Property Conversation_id = new Property(15, long.class, "conversation_id", false, "CONVERSATION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands null to
     * each entity.
     */
    private DaoSession daoSession;

    public IMMessageDao(DaoConfig config) {
        super(config);
    }

    public IMMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The NOT NULL columns are the ones bindValues always binds, the primitive and enum
        // fields; all other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MSG_ID' TEXT," + // 1: msg_id
                "'SENDER' INTEGER NOT NULL ," + // 2: sender
                "'SENDER_R' INTEGER NOT NULL ," + // 3: sender_r
                "'RECEIVER' INTEGER NOT NULL ," + // 4: receiver
                "'RECEIVER_R' INTEGER NOT NULL ," + // 5: receiver_r
                "'BODY' TEXT," + // 6: body
                "'EXT' TEXT," + // 7: ext
                "'CREATE_AT' INTEGER," + // 8: create_at
                "'CHAT_T' INTEGER NOT NULL ," + // 9: chat_t
                "'MSG_T' INTEGER NOT NULL ," + // 10: msg_t
                "'STATUS' INTEGER NOT NULL ," + // 11: status
                "'READ' INTEGER," + // 12: read
                "'PLAYED' INTEGER," + // 13: played
                "'SIGN' TEXT," + // 14: sign
                "'CONVERSATION_ID' INTEGER NOT NULL );"); // 15: conversation_id
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IMMessage entity) {
        // The statement is reused from row to row, so clearing it first keeps a null field from
        // inheriting the previous row's bound value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so the insert stores NULL and AUTOINCREMENT picks a
            // new row id.
            stmt.bindLong(1, id);
        }

        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(2, msg_id);
        }
        stmt.bindLong(3, entity.getSender());
        // Enum columns store value(); a null sender_r, receiver_r, chat_t, msg_t or status throws
        // NullPointerException here, so these must be set before saving.
        stmt.bindLong(4, entity.getSender_r().value());
        stmt.bindLong(5, entity.getReceiver());
        stmt.bindLong(6, entity.getReceiver_r().value());

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(7, body);
        }

        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(8, ext);
        }

        java.util.Date create_at = entity.getCreate_at();
        if (create_at != null) {
            // Dates are stored as epoch milliseconds, which readEntity turns back into a Date with
            // new Date(long).
            stmt.bindLong(9, create_at.getTime());
        }
        stmt.bindLong(10, entity.getChat_t().value());
        stmt.bindLong(11, entity.getMsg_t().value());
        stmt.bindLong(12, entity.getStatus().value());

        Integer read = entity.getRead();
        if (read != null) {
            stmt.bindLong(13, read);
        }

        Integer played = entity.getPlayed();
        if (played != null) {
            stmt.bindLong(14, played);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(15, sign);
        }
        // Bind indexes are 1-based: conversation_id, column 15 in Properties, binds at 16.
        stmt.bindLong(16, entity.getConversation_id());
    }

    @Override
    protected void attachEntity(IMMessage entity) {
        super.attachEntity(entity);
        // update, delete and refresh on the entity go through this session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a wider cursor; the key is
        // always the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMMessage readEntity(Cursor cursor, int offset) {
        // The constructor parses the body with msg_t, so both come from the same row.
        IMMessage entity = new IMMessage( //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msg_id
                cursor.getLong(offset + 2), // sender
                IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 3)), // sender_r
                cursor.getLong(offset + 4), // receiver
                IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 5)), // receiver_r
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // body
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ext
                cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // create_at
                IMConstants.IMChatType.valueOf(cursor.getInt(offset + 9)), // chat_t
                IMConstants.IMMessageType.valueOf(cursor.getInt(offset + 10)), // msg_t
                IMConstants.IMMessageStatus.valueOf(cursor.getInt(offset + 11)), // status
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // read
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // played
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // sign
                cursor.getLong(offset + 15) // conversation_id
        );
        // The id is set after construction because the constructor takes no id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMMessage entity, int offset) {
        // Fills an existing instance in place, so each field is overwritten, and a NULL column
        // sets null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSender(cursor.getLong(offset + 2));
        entity.setSender_r(IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 3)));
        entity.setReceiver(cursor.getLong(offset + 4));
        entity.setReceiver_r(IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 5)));
        entity.setExt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreate_at(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setChat_t(IMConstants.IMChatType.valueOf(cursor.getInt(offset + 9)));
        entity.setMsg_t(IMConstants.IMMessageType.valueOf(cursor.getInt(offset + 10)));
        // After msg_t, because setBody parses with the current type.
        entity.setBody(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(IMConstants.IMMessageStatus.valueOf(cursor.getInt(offset + 11)));
        entity.setRead(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setPlayed(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setSign(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setConversation_id(cursor.getLong(offset + 15));
    }

    @Override
    protected Long updateKeyAfterInsert(IMMessage entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity, so later updates and deletes
        // address that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMMessage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * One page (KEY_LOAD_MESSAGE_PAGE_COUNT) of the conversation's messages older than minMsgId,
     * oldest first.
     */
    public List<IMMessage> loadMoreMessage(long conversationId, String minMsgId) {
        // Sorting by msg_id descending with LIMIT takes the KEY_LOAD_MESSAGE_PAGE_COUNT rows
        // closest below minMsgId; both parameters are bound as strings.
        List<IMMessage> list = queryRaw(" where " + Properties.Conversation_id.columnName + "=? and "
                        + Properties.Msg_id.columnName + "<? ORDER BY " + Properties.Msg_id.columnName + " DESC LIMIT "
                        + IMConstants.KEY_LOAD_MESSAGE_PAGE_COUNT,
                String.valueOf(conversationId), minMsgId);
        // Turns the descending page into oldest first: rows fetched as 9, 8, 7 are returned as 7,
        // 8, 9.
        Collections.reverse(list);
        return list;
    }

    /**
     * The stored message with this msg_id, or null.
     */
    public IMMessage queryMessageWithMessageId(String msgId) {
        List<IMMessage> list = queryRaw(" where " + Properties.Msg_id.columnName + "=?", msgId);
        // Returns only the first row; an empty result gives null.
        return list.size() == 0 ? null : list.get(0);
    }
}
