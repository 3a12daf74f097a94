/*
 * Maps GroupMember entities to rows of the GROUP_MEMBER SQLite table through greenDAO's
 * AbstractDao and adds membership queries and deletes keyed by group, user id and user role. The
 * base class calls bindValues to fill insert and update statements and readEntity to turn cursor
 * rows back into entities, with Properties ordinals giving each column's cursor offset and (plus
 * one) its bind index. The custom methods treat a membership as identified by the triple (group,
 * user id, role): insertOrUpdateGroupMember looks that triple up first and then inserts or
 * updates. The session stored by the two-argument constructor is handed to every attached entity
 * and is also used by loadSomeGroupUsers.
 */
package com.baijiahulian.hermes.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.baijiahulian.hermes.IMConstants;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "GROUP_MEMBER".
*/
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset used by readEntity and, plus one, the bind index used
         * by bindValues; for example Push_status, ordinal 10, is read at offset + 10 and bound at
         * index 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property User_role = new Property(2, int.class, "user_role", false, "USER_ROLE");
        public final static Property Group_id = new Property(3, long.class, "group_id", false, "GROUP_ID");
        public final static Property Is_admin = new Property(4, Integer.class, "is_admin", false, "IS_ADMIN");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property Create_time = new Property(6, Date.class, "create_time", false, "CREATE_TIME");
        public final static Property Msg_status = new Property(7, Integer.class, "msg_status", false, "MSG_STATUS");
        public final static Property Remark_name = new Property(8, String.class, "remark_name", false, "REMARK_NAME");
        public final static Property Remark_header = new Property(9, String.class, "remark_header", false, "REMARK_HEADER");
        public final static Property Push_status = new Property(10, Integer.class, "push_status", false, "PUSH_STATUS");
        public final static Property Join_time = new Property(11, Date.class, "josin_time", false, "JOIN_TIME");
    };

    /**
     * Set only by the two-argument constructor; attachEntity passes it to entities and
     * loadSomeGroupUsers goes through it, so both rely on that constructor having been used.
     */
    private DaoSessionInfo daoSession;


    public GroupMemberDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMemberDao(DaoConfig config, DaoSessionInfo daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Column order must match the Properties ordinals, because reads and binds go by position;
        // the id column autoincrements, and only user id, role and group id are NOT NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_MEMBER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_ID' INTEGER NOT NULL ," + // 1: user_id
                "'USER_ROLE' INTEGER NOT NULL ," + // 2: user_role
                "'GROUP_ID' INTEGER NOT NULL ," + // 3: group_id
                "'IS_ADMIN' INTEGER," + // 4: is_admin
                "'STATUS' INTEGER," + // 5: status
                "'CREATE_TIME' INTEGER," + // 6: create_time
                "'MSG_STATUS' INTEGER," + // 7: msg_status
                "'REMARK_NAME' TEXT," + // 8: remark_name
                "'REMARK_HEADER' TEXT," + // 9: remark_header
                "'PUSH_STATUS' INTEGER," + // 10: push_status
                "'JOIN_TIME' INTEGER);"); // 11: josin_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMember entity) {
        // Clearing first matters because the statement is reused: any parameter skipped below
        // because its value is null stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite's AUTOINCREMENT assigns the row id on
            // insert.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUser_id());
        // The role enum is stored as its integer value() and read back with
        // IMMessageUserRole.valueOf.
        stmt.bindLong(3, entity.getUser_role().value());
        stmt.bindLong(4, entity.getGroup_id());
 
        Integer is_admin = entity.getIs_admin();
        if (is_admin != null) {
            stmt.bindLong(5, is_admin);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        java.util.Date create_time = entity.getCreate_time();
        if (create_time != null) {
            // Dates are stored as epoch milliseconds from getTime and rebuilt with new Date(long)
            // on read.
            stmt.bindLong(7, create_time.getTime());
        }
 
        Integer msg_status = entity.getMsg_status();
        if (msg_status != null) {
            stmt.bindLong(8, entity.getMsg_status());
        }
 
        String mark_name = entity.getRemark_name();
        if (mark_name != null) {
            stmt.bindString(9, mark_name);
        }
 
        String mark_header = entity.getRemark_header();
        if (mark_header != null) {
            stmt.bindString(10, mark_header);
        }
        stmt.bindLong(11, entity.getPush_status());
 
        java.util.Date join_time = entity.getJoin_time();
        if (join_time != null) {
            stmt.bindLong(12, join_time.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        // Nullable integer columns read as 0 rather than null when NULL; the constructor takes
        // nine values and the remark and join-time columns are filled through setters afterwards.
        GroupMember entity = new GroupMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // user_id
            IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 2)), // user_role
            cursor.getLong(offset + 3), // group_id
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // is_admin
            cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // create_time
            cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // msg_status
            cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10) // push_status
        );
        entity.setRemark_name(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemark_header(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setJoin_time(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        // Refills an existing entity in place from the same column offsets that the creating
        // readEntity uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setUser_role(IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 2)));
        entity.setGroup_id(cursor.getLong(offset + 3));
        entity.setIs_admin(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5));
        entity.setCreate_time(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setMsg_status(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRemark_name(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemark_header(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPush_status(!cursor.isNull(offset + 10) ? cursor.getInt(offset + 10) : 0);
        entity.setJoin_time(!cursor.isNull(offset + 11) ? new java.util.Date(cursor.getLong(offset + 11)) : null);
     }
    
    /** @inheritdoc */
    @Override
    protected void attachEntity(GroupMember entity) {
        // Gives the entity the session this DAO was built with, so the entity can reach other DAOs
        // through it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        // Copies SQLite's row id into the entity so that later updates and deletes by key hit the
        // new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupMember entity) {
        // Null-tolerant: a null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Returns the membership row of the given user in the group, or null. */
    public GroupMember queryGroupMember(long groupId, long userId, IMConstants.IMMessageUserRole userRole) {
        // Builds a raw WHERE clause from the three identifying columns, e.g. group 7, user 42,
        // role value 2 gives " where GROUP_ID=7 and USER_ID=42 and USER_ROLE=2"; if several rows
        // match, the first one returned is used.
        List<GroupMember> members = queryRaw(" where " + Properties.Group_id.columnName + "=" + groupId + " and "
                + Properties.User_id.columnName + "=" + userId + " and " + Properties.User_role.columnName + "="
                + userRole.value());
        if (members != null && members.size() != 0) {
            return members.get(0);
        } else {
            return null;
        }
    }

    /** Inserts the member, or updates the existing row of the same group, user and role. */
    public void insertOrUpdateGroupMember(GroupMember groupMember) {
        // The passed object is changed: on a match it takes the stored row's id, so update writes
        // over that row rather than adding a duplicate for the same group, user and role.
        GroupMember member = queryGroupMember(groupMember.getGroup_id(), groupMember.getUser_id(),
                groupMember.getUser_role());
        if (member == null) {
            insert(groupMember);
        } else {
            groupMember.setId(member.getId());
            update(groupMember);
        }
    }

    /** Loads users of the group with the given role; a limit of 0 or less loads all. Returns null when none. */
    public List<User> loadSomeGroupUsers(long groupId, long limit, IMConstants.IMMessageUserRole userRole) {
        // A limit of 20, for example, appends " LIMIT 20" to the WHERE clause; zero or a negative
        // limit leaves the query unbounded.
        String query = " where " + Properties.Group_id.columnName + "=" + groupId + " and "
                + Properties.User_role.columnName + "=" + userRole.value();
        if (limit > 0) {
            query = query + " LIMIT " + limit;
        }
        List<GroupMember> members = daoSession.getGroupMemberDao().queryRaw(query);
        List<User> users;
        // An empty result gives null rather than an empty list, so callers must check for null;
        // each member is mapped through getMember in row order.
        if (members != null && members.size() != 0) {
            users = new ArrayList<>();
            for (GroupMember gm : members) {
                users.add(gm.getMember());
            }
        } else {
            users = null;
        }
        return users;
    }

    /**
     * Removes every membership of the given user id and role across all groups, using raw SQL
     * directly on the database and so going around the DAO's entity cache.
     */
    public void deleteGroups(User user) {
        getDatabase().execSQL("delete from GROUP_MEMBER where " + Properties.User_id.columnName + "="
                + user.getUser_id() + " and " + Properties.User_role.columnName + "=" + user.getRole().value());
    }

    public void deleteAllGroupMembers(long group_id) {
        // Removes every member row of one group regardless of user or role.
        getDatabase().execSQL("delete from GROUP_MEMBER where " + Properties.Group_id.columnName + " = " + group_id);
    }

    public void deleteMyGroup(User user, long groupId) {
        // Removes just the row matching all three of user id, role and group id, i.e. one user's
        // membership in one group.
        getDatabase().execSQL("delete from GROUP_MEMBER where " + Properties.User_id.columnName + "="
                + user.getUser_id() + " and " + Properties.User_role.columnName + "=" + user.getRole().value()
                + " and " + Properties.Group_id.columnName + "=" + groupId);
    }
    
}
