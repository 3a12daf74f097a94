/*
 * Maps User entities to the USER table for greenDAO, storing role and online status as integers
 * and keeping the contact-derived User fields out of the table. Lookups always match user_id and
 * role together, so one user_id under two roles means two separate rows. queryUser can merge in
 * the owner's contact row through the DaoSessionInfo given at construction. insertOrUpdateUser
 * builds an upsert on queryUser by reusing the stored row id, and put lets callers place users
 * they built themselves into greenDAO's identity scope.
 */
package com.baijiahulian.hermes.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "USER". A user is found by its server id together with its role.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property Role = new Property(2, int.class, "role", false, "ROLE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Name_header = new Property(5, String.class, "name_header", false, "NAME_HEADER");
        // Added by DaoMasterInfo.upgradeIM5From4, so it stays the last column.
        public final static Property Online_status = new Property(6, Integer.class, "online_status", false, "ONLINE_STATUS");
    }

    /**
     * Stays null with the one-argument constructor, and queryUser then never merges contact data.
     */
    private DaoSessionInfo daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSessionInfo daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_ID' INTEGER NOT NULL ," + // 1: user_id
                "'ROLE' INTEGER NOT NULL ," + // 2: role
                "'NAME' TEXT," + // 3: name
                "'AVATAR' TEXT," + // 4: avatar
                "'NAME_HEADER' TEXT," + // 5: name_header
                "'ONLINE_STATUS' INTEGER);"); // 6: online_status
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUser_id());
        // A null role throws NullPointerException here, so every stored user needs one.
        stmt.bindLong(3, entity.getRole().value());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String name_header = entity.getName_header();
        if (name_header != null) {
            stmt.bindString(6, name_header);
        }
        // getOnlineStatus never returns null, so this path always binds the column, as Offline
        // when no status was set, even though the column accepts NULL.
        stmt.bindLong(7, entity.getOnlineStatus().getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // The constructor takes role last although it is column 2, so the offsets here do not
        // follow argument order.
        User entity = new User( //
                cursor.getLong(offset + 1), // user_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
                IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 2)) // role
        );
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName_header(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // A NULL online_status, as in a row from before the column existed, is read as 0 and then
        // converted by IMUserStatus.from.
        entity.setOnlineStatus(IMConstants.IMUserStatus.from(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6)));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setRole(IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName_header(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOnlineStatus(IMConstants.IMUserStatus.from(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6)));
    }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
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
     * Puts a user built outside this DAO (e.g. from a join) into the identity scope under its row
     * id, so later loads of that row return this instance.
     */
    public void put(User user, boolean lock) {
        // Users without a row id are ignored, because the identity scope is keyed by that id.
        if (user != null && user.getId() != null) {
            attachEntity(user.getId(), user, lock);
        }
    }

    public User queryUser(long user_id, IMConstants.IMMessageUserRole role) {
        // A plain lookup, with no contact fields merged.
        return queryUser(user_id, role, false);
    }

    /**
     * Returns the user with this id and role, or null. With withContact the owner's remark, create
     * time and relation for this user are added from IM_CONTACTS, as GroupMember.getMember does.
     */
    public User queryUser(long user_id, IMConstants.IMMessageUserRole role, boolean withContact) {
        // Both the id and the role's value() must match: user 42 with a role whose value is 2
        // matches only a row with USER_ID 42 and ROLE 2.
        List<User> users = queryRaw(" where " + Properties.User_id.columnName + "=? and " + Properties.Role.columnName + "=?",
                String.valueOf(user_id), String.valueOf(role.value()));
        if (users == null || users.size() == 0) {
            return null;
        }
        // If several rows share the id and role, the first one returned wins.
        User user = users.get(0);
        User owner = IMEnvironment.getInstance().getOwner();
        // The merge needs withContact, a current owner from IMEnvironment and a session; without
        // any of these the remark fields stay null and the relation reads as Normal.
        if (withContact && owner != null && daoSession != null) {
            Contact contact = daoSession.getContactDao().loadBy(owner.getUser_id(), owner.getRole(), user_id, role);
            if (contact != null) {
                // The contact fields are copied only when the owner has a contact row for this
                // user.
                user.setRemark_name(contact.getRemark_name());
                user.setRemark_header(contact.getRemark_header());
                user.setCreateTime(contact.getCreate_time());
                user.setRelation(contact.getRelation());
            }
        }
        return user;
    }

    /**
     * Upsert on (user_id, role): an existing row takes all columns of the given user. A stored
     * user whose id changed (e.g. a system user renumbered by the server) keeps its own row.
     */
    public void insertOrUpdateUser(User user) {
        // Finds the stored row by user_id and role alone, without merging any contact data.
        User _user = queryUser(user.getUser_id(), user.getRole());
        if (_user == null) {
            // No stored row: the user is saved as given, so a null id lets SQLite assign a new
            // one.
            insertOrReplace(user);
        } else {
            // Taking the stored row id makes update rewrite that row, and any null field of the
            // given user then overwrites the stored value with NULL.
            user.setId(_user.getId());
            update(user);
        }
    }
}
