/*
 * Maps Group objects to rows of the IMGROUP SQLite table through greenDAO, and adds lookups keyed
 * by the group_id column. bindValues, readKey and both readEntity methods convert between the
 * entity and the column order declared in createTable and Properties. Beside the base identity
 * scope keyed by the _id row key, a second scope keyed by group_id caches groups. queryGroup,
 * queryGroups, insertOrUpdateGroup and updateGroup fill it, deleteGroup removes from it and clear
 * empties it. Group lookups join in one user's member row, so a returned group carries that user's
 * remark, status, admin flag, join time and push status.
 */
package com.baijiahulian.hermes.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScope;
import de.greenrobot.dao.identityscope.IdentityScopeObject;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table IMGROUP.
 */
public class GroupDao extends AbstractDao<Group, Long> {

    /**
     * Used by dropTable and deleteGroup, while createTable writes the name as a literal, so both
     * places must change together.
     */
    public static final String TABLENAME = "IMGROUP";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position in createTable and the cursor offset in readEntity;
         * plus one, it is the bind index in bindValues. A new column must take the same position
         * in all four places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Group_id = new Property(1, long.class, "group_id", false, "GROUP_ID");
        public final static Property Group_name = new Property(2, String.class, "group_name", false, "GROUP_NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Is_public = new Property(5, Integer.class, "is_public", false, "IS_PUBLIC");
        public final static Property Maxusers = new Property(6, Integer.class, "maxusers", false, "MAXUSERS");
        public final static Property Approval = new Property(7, Integer.class, "approval", false, "APPROVAL");
        public final static Property Owner_id = new Property(8, Long.class, "owner_id", false, "OWNER_ID");
        public final static Property Owner_role = new Property(9, Integer.class, "owner_role", false, "OWNER_ROLE");
        public final static Property Membercount = new Property(10, Integer.class, "membercount", false, "MEMBERCOUNT");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property Create_time = new Property(12, java.util.Date.class, "create_time", false, "CREATE_TIME");
        public final static Property Last_message_id = new Property(13, String.class, "last_message_id", false, "LAST_MESSAGE_ID");
        public final static Property Start_message_id = new Property(14, String.class, "start_message_id", false, "START_MESSAGE_ID");
        public final static Property End_message_id = new Property(15, String.class, "end_message_id", false, "END_MESSAGE_ID");
        public final static Property Name_header = new Property(16, String.class, "name_header", false, "NAME_HEADER");
    }

    /**
     * Kept to reach GroupDao, GroupMemberDao and the database in the query methods, and handed to
     * each attached entity.
     */
    private DaoSessionInfo daoSession;
    /**
     * Cache from group_id to Group, separate from the base identityScope keyed by _id; it is
     * created only by the two-argument constructor.
     */
    private IdentityScope<Long, Group> secondIdentityScope;

    public GroupDao(DaoConfig config) {
        super(config);
    }

    public GroupDao(DaoConfig config, DaoSessionInfo daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
        secondIdentityScope = new IdentityScopeObject<Long, Group>();
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the call can be repeated on an existing database without an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // OWNER_ROLE holds the role's value() integer and CREATE_TIME holds epoch milliseconds
        // from Date.getTime(); readEntity converts both back.
        db.execSQL("CREATE TABLE " + constraint + "'IMGROUP' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'GROUP_ID' INTEGER NOT NULL ," + // 1: group_id
                "'GROUP_NAME' TEXT," + // 2: group_name
                "'AVATAR' TEXT," + // 3: avatar
                "'DESCRIPTION' TEXT," + // 4: description
                "'IS_PUBLIC' INTEGER," + // 5: is_public
                "'MAXUSERS' INTEGER," + // 6: maxusers
                "'APPROVAL' INTEGER," + // 7: approval
                "'OWNER_ID' INTEGER," + // 8: owner_id
                "'OWNER_ROLE' INTEGER," + // 9: owner_role
                "'MEMBERCOUNT' INTEGER," + // 10: membercount
                "'STATUS' INTEGER," + // 11: status
                "'CREATE_TIME' INTEGER," + // 12: create_time
                "'LAST_MESSAGE_ID' TEXT," + // 13: last_message_id
                "'START_MESSAGE_ID' TEXT," + // 14: start_message_id
                "'END_MESSAGE_ID' TEXT," + // 15: end_message_id
                "'NAME_HEADER' TEXT);"); // 16: name_header
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Static, so it reaches only the database; groups cached in secondIdentityScope are not
        // touched.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // The statement is reused between entities and null fields below are simply not bound, so
        // without clearing, a value left from the previous entity would be written where this one
        // has null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the _id parameter NULL, so SQLite assigns the next AUTOINCREMENT
            // key on insert.
            stmt.bindLong(1, id);
        }
        // group_id is a primitive long and the column is NOT NULL, so it is bound without a null
        // check.
        stmt.bindLong(2, entity.getGroup_id());

        String group_name = entity.getGroup_name();
        if (group_name != null) {
            stmt.bindString(3, group_name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        Integer is_public = entity.getIs_public();
        if (is_public != null) {
            stmt.bindLong(6, is_public);
        }

        Integer maxusers = entity.getMaxusers();
        if (maxusers != null) {
            stmt.bindLong(7, maxusers);
        }

        Integer approval = entity.getApproval();
        if (approval != null) {
            stmt.bindLong(8, approval);
        }

        Long owner_id = entity.getOwner_id();
        if (owner_id != null) {
            stmt.bindLong(9, owner_id);
        }

        IMConstants.IMMessageUserRole owner_role = entity.getOwner_role();
        if (owner_role != null) {
            // Stores the enum's value(); readEntity turns the integer back with
            // IMMessageUserRole.valueOf.
            stmt.bindLong(10, owner_role.value());
        }

        Integer membercount = entity.getMembercount();
        if (membercount != null) {
            stmt.bindLong(11, membercount);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }

        java.util.Date create_time = entity.getCreate_time();
        if (create_time != null) {
            // Milliseconds since the epoch; readEntity rebuilds the Date with new Date(long).
            stmt.bindLong(13, create_time.getTime());
        }

        if (entity.getLast_message_id() != null) {
            stmt.bindString(14, entity.getLast_message_id());
        }
        if (entity.getStart_message_id() != null) {
            stmt.bindString(15, entity.getStart_message_id());
        }

        // Read through getEnd_meesage_id and written to END_MESSAGE_ID at index 16.
        if (entity.getEnd_meesage_id() != null) {
            stmt.bindString(16, entity.getEnd_meesage_id());
        }

        String name_header = entity.getName_header();
        if (name_header != null) {
            stmt.bindString(17, name_header);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the start of the row; offset lets the row be read from
        // inside a wider result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void attachEntity(Group entity) {
        // super registers the entity in the base identity scope; the session lets the entity
        // resolve its relations.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Columns 0 to 12 go through the constructor and the rest are set afterwards. A NULL
        // OWNER_ROLE becomes TEACHER instead of null, so a freshly loaded group has a non-null
        // owner role.
        Group entity = new Group( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // group_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // group_name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // is_public
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // maxusers
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // approval
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // owner_id
                cursor.isNull(offset + 9) ? IMConstants.IMMessageUserRole.TEACHER : IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 9)), // owner_role
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // membercount
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
                cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)) // create_time
                ,
                0);
        // The three message-id columns read as an empty string when NULL, unlike name_header,
        // which stays null; a freshly loaded group therefore has non-null message ids.
        entity.setLast_message_id(cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13)); // last_message_id
        entity.setStart_message_id(cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14)); // start_message_id
        entity.setEnd_meesage_id(cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15)); // end_meesage_id
        entity.setName_header(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16)); // name_header
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Refreshes an existing object in place with the same mapping and defaults as the other
        // readEntity, so the two must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroup_id(cursor.getLong(offset + 1));
        entity.setGroup_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIs_public(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMaxusers(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setApproval(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setOwner_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // Same TEACHER default for a NULL OWNER_ROLE as in the constructor path.
        entity.setOwner_role(cursor.isNull(offset + 9) ? IMConstants.IMMessageUserRole.TEACHER : IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 9)));
        entity.setMembercount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCreate_time(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setLast_message_id(cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13));
        entity.setStart_message_id(cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14));
        entity.setEnd_meesage_id(cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15));
        entity.setName_header(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected Long updateKeyAfterInsert(Group entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a later update on the same object
        // targets that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Group entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for this table, which update and
        // updateGroup need.
        return true;
    }

    /**
     * 查询群
     *
     * @param group_id 群id
     * @return 群组
     */
    public Group queryGroup(long group_id) {
        // A cache hit returns the object stored earlier, with the member fields it had then;
        // nothing is reread from the database.
        Group __group = secondIdentityScope.get(group_id);
        if (__group == null) {
            __group = null;
            // Raw WHERE clause built by concatenating the numeric id; if several rows share a
            // group_id, only the first returned is used.
            List<Group> _groups = daoSession.getGroupDao().queryRaw(
                    " where " + Properties.Group_id.columnName + "=" + group_id);
            if (_groups != null && _groups.size() > 0) {
                Group group = _groups.get(0);
                // Looks up the member row of the current owner from IMEnvironment, matched by
                // group id, user id and role value.
                List<GroupMember> _groupMembers = daoSession.getGroupMemberDao().queryRaw(" where " + GroupMemberDao.Properties.Group_id.columnName + "=" + group_id + " and " +
                        GroupMemberDao.Properties.User_id.columnName + "=" + IMEnvironment.getInstance().getOwner().getUser_id() + " and " +
                        GroupMemberDao.Properties.User_role.columnName + "=" + IMEnvironment.getInstance().getOwner().getRole().value());
                // Without a member row for the owner, the group is still cached and returned,
                // carrying only the IMGROUP values.
                if (_groupMembers != null && _groupMembers.size() > 0) {
                    GroupMember groupMember = _groupMembers.get(0);
                    group.setRemark_name(groupMember.getRemark_name());
                    group.setRemark_header(groupMember.getRemark_header());
                    // The member's status replaces the STATUS read from the group row on the
                    // returned object.
                    group.setStatus(groupMember.getStatus());
                    group.setMessageStatus(IMConstants.IMMessageStatus.valueOf(groupMember.getMsg_status()));
                    group.setIsAdmin(groupMember.getIs_admin());
                    group.setJoinTime(groupMember.getJoin_time());
                    group.setPush_status(groupMember.getPush_status());
                }
                // put group into identity scope
                secondIdentityScope.put(group_id, group);
                __group = group;
            }
        }
        // A group_id absent from the table is not cached, so each later call for it queries again
        // and returns null.
        return __group;
    }

    public List<Group> queryGroups(User user) {
        // Table names come from the DAOs, so the SQL follows their TABLENAME values.
        String groupTableName = daoSession.getGroupDao().getTablename();
        String groupMemberTableName = daoSession.getGroupMemberDao().getTablename();
        StringBuilder builder = new StringBuilder("select ");
        // The select list fixes the positions 0 to 18 that the loop reads by index; reordering or
        // inserting a column needs the same change in the reads. The INNER JOIN keeps only groups
        // with a member row for the given user and role, and rows come latest join time first.
        builder.append(groupTableName).append(".").append(Properties.Id.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Group_id.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Group_name.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Avatar.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Description.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Is_public.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Maxusers.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Membercount.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Create_time.columnName)
                .append(", ").append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.Remark_name.columnName)
                .append(", ").append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.Remark_header.columnName)
                .append(", ").append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.Status.columnName)
                .append(", ").append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.Msg_status.columnName)
                .append(", ").append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.Is_admin.columnName)
                .append(", ").append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.Join_time.columnName)
                .append(", ").append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.Push_status.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Name_header.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Owner_id.columnName)
                .append(", ").append(groupTableName).append(".").append(Properties.Owner_role.columnName)
                .append(" from ")
                .append(groupTableName).append(" INNER JOIN ").append(groupMemberTableName)
                .append(" ON ")
                .append(groupTableName).append(".").append(Properties.Group_id.columnName)
                .append("=")
                .append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.Group_id.columnName)
                .append(" where ")
                .append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.User_id.columnName)
                .append("=").append(user.getUser_id())
                .append(" and ")
                .append(groupMemberTableName).append(".").append(GroupMemberDao.Properties.User_role.columnName)
                .append("=").append(user.getRole().value())
                .append(" order by ").append(GroupMemberDao.Properties.Join_time.columnName).append(" DESC");
        // No selection args are passed because every value is concatenated into the SQL.
        Cursor cursor = daoSession.getDatabase().rawQuery(builder.toString(), new String[]{});
        if (cursor == null) {
            // A null cursor gives an empty list.
            return new ArrayList<Group>(0);
        } else {
            try {
                final int count = cursor.getCount();
                final List<Group> list = new ArrayList<Group>(count);
                // An empty result skips the locking and returns the empty list.
                if (cursor.moveToFirst()) {
                    // Both scopes are locked once for the whole loop, so attachEntity with false
                    // and putNoLock below register every row without locking again.
                    if (identityScope != null) {
                        identityScope.lock();
                    }
                    secondIdentityScope.lock();
                    do {
                        // Columns 0 to 16 are read without NULL checks, unlike the owner columns
                        // 17 and 18, which default to null and TEACHER.
                        long id = cursor.getLong(0);
                        long group_id = cursor.getLong(1);
                        String name = cursor.getString(2);
                        String avatar = cursor.getString(3);
                        String description = cursor.getString(4);
                        int is_public = cursor.getInt(5);
                        int maxUsers = cursor.getInt(6);
                        int memberCount = cursor.getInt(7);
                        java.util.Date create_time = new java.util.Date(cursor.getLong(8));
                        String remarkName = cursor.getString(9);
                        // Column 10 is the member's REMARK_HEADER, and it is stored as the group's
                        // remark_header.
                        String remarkHeader = cursor.getString(10);
                        int status = cursor.getInt(11);
                        // The raw int is converted with IMMessageStatus.valueOf, as in queryGroup.
                        IMConstants.IMMessageStatus messageStatus = IMConstants.IMMessageStatus.valueOf(cursor.getInt(12));
                        int is_admin = cursor.getInt(13);
                        java.util.Date join_time = new java.util.Date(cursor.getLong(14));
                        int push_status = cursor.getInt(15);
                        String nameHeader = cursor.getString(16);
                        Long ownerId = cursor.isNull(17) ? null : cursor.getLong(17);
                        IMConstants.IMMessageUserRole ownerRole = cursor.isNull(18) ? IMConstants.IMMessageUserRole.TEACHER : IMConstants.IMMessageUserRole.valueOf(cursor.getInt(18));

                        // APPROVAL, the group row's STATUS and the message-id columns are not
                        // selected, so this loop does not set them; status here is the member's.
                        Group group = new Group();
                        group.setId(id);
                        group.setGroup_id(group_id);
                        group.setGroup_name(name);
                        group.setAvatar(avatar);
                        group.setDescription(description);
                        group.setIs_public(is_public);
                        group.setMaxusers(maxUsers);
                        // The group's owner fields are filled with OWNER_ID and OWNER_ROLE from
                        // the table.
                        group.setOwner_id(ownerId);
                        group.setOwner_role(ownerRole);
                        group.setMembercount(memberCount);
                        group.setCreate_time(create_time);
                        group.setRemark_name(remarkName);
                        group.setRemark_header(remarkHeader);
                        group.setName_header(nameHeader);
                        group.setStatus(status);
                        group.setMessageStatus(messageStatus);
                        group.setIsAdmin(is_admin);
                        group.setJoinTime(join_time);
                        group.setPush_status(push_status);
                        list.add(group);
                        // Registers the group in the base scope by _id; false tells greenDAO the
                        // lock taken above is already held.
                        attachEntity(group.getId(), group, false);
                        // Replaces any cached group with the same group_id by this fresh object.
                        secondIdentityScope.putNoLock(group.getGroup_id(), group);
                    } while (cursor.moveToNext());
                    if (identityScope != null) {
                        identityScope.unlock();
                    }
                    secondIdentityScope.unlock();
                }
                return list;
            } finally {
                try {
                    // Closing in finally releases the cursor both on return and on exception; a
                    // failure while closing is only printed.
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建或更新群
     *
     * @param group
     */
    public void insertOrUpdateGroup(Group group) {
        // queryGroup decides between insert and update, and on a cache miss it first loads and
        // caches the stored row.
        final Group _group = queryGroup(group.getGroup_id());
        if (null == _group) {
            daoSession.getGroupDao().insert(group);
        } else {
            // Copying the stored _id makes update target the existing row instead of inserting a
            // second row with the same group_id.
            group.setId(_group.getId());
            daoSession.getGroupDao().update(group);
        }
        // The passed object replaces the cached one and keeps only the member fields it arrived
        // with, since bindValues writes none of them to IMGROUP.
        secondIdentityScope.put(group.getGroup_id(), group);
    }

    /**
     * 更新群信息
     *
     * @param group 群信息
     */
    public void updateGroup(Group group) {
        if (null != group) {
            // update finds the row by the _id from getKey, so the group must already carry its row
            // id; group_id is not used to locate the row.
            daoSession.getGroupDao().update(group);
            secondIdentityScope.put(group.getGroup_id(), group);
        }
    }

    /**
     * 清空identify scope
     */
    public void clear() {
        // Only the group_id cache is emptied; the base scope keyed by _id keeps its entries.
        secondIdentityScope.clear();
    }

    /**
     * 删除群聊
     *
     * @param groupId 群ID
     */
    public void deleteGroup(long groupId) {
        // Deletes the rows directly with SQL; only the group_id cache is updated.
        getDatabase().execSQL("delete from " + TABLENAME + " where " + Properties.Group_id.columnName + " = " + groupId);
        // Later queryGroup calls for this id miss the cache and query the table again.
        secondIdentityScope.remove(groupId);
    }

}
