/*
 * Maps Contact entities to the IM_CONTACTS SQLite table through greenDAO's AbstractDao, and adds
 * contact-list queries keyed by owner id and role. Column positions are shared by createTable,
 * bindValues, the readEntity methods and the Properties ordinals, so all four must change
 * together. The helpers build WHERE clauses from the Properties column names: loadBy finds one
 * owner-contact row, the insert-or-update methods call it first and then insert or update, and
 * loadAll joins this table with the user table to return User objects. Blacklisting is a bit in
 * RELATION that addBlack sets and removeBlack clears.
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

//数据类型转换
// Date -> Long
// Enum -> Integer
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "IM_CONTACTS";

    //内部属性
    private DaoSessionInfo daoSession;

    public ContactDao(DaoConfig config) {
        super(config);
    }

    /**
     * Only this constructor keeps the session, and isEmptyContacts and loadAll reach the database
     * and the user DAO through it, so those two methods need a DAO built this way.
     */
    public ContactDao(DaoConfig config, DaoSessionInfo daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    //创表
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'IM_CONTACTS', so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'"
                + TABLENAME + "' ("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,"//主键、自增长

                + "'USER_ID' INTEGER NOT NULL ,"//链主ID
                + "'USER_ROLE' INTEGER NOT NULL ,"//链主角色
                + "'CONTACT_ID' INTEGER NOT NULL ,"//链节点ID
                + "'CONTACT_ROLE' INTEGER NOT NULL ,"//链节点角色
                + "'CREATE_TIME' INTEGER ,"//创建时间

                + "'MARK_NAME' TEXT ,"//标注姓名
                + "'MARK_HEADER' TEXT ,"//标注姓名头字母
                + "'RELATION' INTEGER);");//用户好友关系
    }

    //删表
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Clearing first matters because the statement is reused: a null id, time or remark skips
        // its bind, and without this the previous entity's value would stay bound in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving slot 1 unbound inserts NULL into the AUTOINCREMENT key, so SQLite assigns a new
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUser_id());
        // Enums are stored by their value(), so a null role here throws; both roles must be set
        // before an insert or update.
        stmt.bindLong(3, entity.getUser_role().value());
        stmt.bindLong(4, entity.getContact_id());
        stmt.bindLong(5, entity.getContact_role().value());

        java.util.Date create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(6, create_time.getTime());
        }

        String mark_name = entity.getRemark_name();
        if(mark_name != null) {
            stmt.bindString(7, mark_name);
        }
        String mark_header = entity.getRemark_header();
        if(mark_header != null){
            stmt.bindString(8, mark_header);
        }
        // getRelation falls back to Normal, so slot 9 is always bound.
        stmt.bindLong(9, entity.getRelation().value());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the _id key, and a NULL key reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        Contact entity = new Contact(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1),
                IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 2)),
                cursor.getLong(offset + 3),
                IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 4)),
                cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)),
                IMConstants.IMUserRelation.valueOf(cursor.getInt(8)));
        // Remarks are not constructor arguments, so they are set afterwards; NULL text stays null.
        entity.setRemark_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemark_header(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Refills a caller-supplied entity in place instead of creating a new object; NULL id,
        // time and remarks become null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setUser_role(IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 2)));
        entity.setContact_id(cursor.getLong(offset + 2));
        entity.setContact_id(cursor.getLong(3));
        entity.setContact_role(IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 4)));
        entity.setCreate_time(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setRemark_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemark_header(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRelation(IMConstants.IMUserRelation.valueOf(cursor.getInt(offset + 8)));
    }

    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Copying the SQLite row id into the entity lets a later update() find the row by its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contact entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run the update() calls that the insert-or-update
        // methods depend on.
        return true;
    }

    /**
     * Each ordinal is the column's position in createTable and the cursor offset that readEntity
     * uses; the columnName values are what the query helpers write into SQL.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property User_role = new Property(2, int.class, "contact_role", false, "USER_ROLE");
        public final static Property Contact_id = new Property(3, long.class, "contact_id", false, "CONTACT_ID");
        public final static Property Contact_role = new Property(4, int.class, "contact_role", false, "CONTACT_ROLE");
        public final static Property Create_time = new Property(5, java.util.Date.class, "create_time", false, "CREATE_TIME");
        public final static Property Mark_name = new Property(6, String.class, "remark_name", false, "MARK_NAME");
        public final static Property Mark_header = new Property(7, String.class, "remark_header",false, "MARK_HEADER");
        public final static Property Relation = new Property(8, int.class, "relation", false, "RELATION");
    }

    //加载和用户的联系人信息
    public Contact loadBy(long user_id,IMConstants.IMMessageUserRole user_role,long contact_id,IMConstants.IMMessageUserRole contact_role){
        // Builds an equality filter on all four identity columns. For example, user 7 with a role
        // whose value() is 1 and contact 9 with role value 2 gives " where USER_ID=7 and
        // USER_ROLE=1 and CONTACT_ID=9 and CONTACT_ROLE=2".
        String where = " where ";
        where += Properties.User_id.columnName + "=" + user_id + " and ";
        where += Properties.User_role.columnName + "=" + user_role.value() + " and ";
        where += Properties.Contact_id.columnName + "=" + contact_id + " and ";
        where += Properties.Contact_role.columnName + "=" + contact_role.value();

        List<Contact> list_ = queryRaw(where);
        // The schema has no unique constraint on these columns, so if duplicates exist only the
        // first row returned is used; no match gives null.
        if(list_.size() == 0) {
            return null;
        } else {
            return list_.get(0);
        }
    }

    //某人是否在你的通讯录中
    public boolean hasContact(User mainUser, User contact){
        // Uses the same four-column match as loadBy but takes it from two User objects; it is true
        // when at least one row matches, whatever that row's relation.
        String where = " where ";
        where += Properties.User_id.columnName + "=" + mainUser.getUser_id() + " and ";
        where += Properties.User_role.columnName + "=" + mainUser.getRole().value() + " and ";
        where += Properties.Contact_id.columnName + "=" + contact.getUser_id() + " and ";
        where += Properties.Contact_role.columnName + "=" + contact.getRole().value();

        List<Contact> list_ = queryRaw(where);
        return list_ != null && list_.size() > 0;
    }

    //插入好友列表
    public void insertOrUpdateContactBatch(User mainUser, User[] contact_list, String[] markName_list, String[] header_list,IMConstants.IMUserRelation eRelation){
        // markName_list and header_list are read at the same index i, so they must be at least as
        // long as contact_list.
        for (int i = 0; i<contact_list.length;i++){
            User _contact = contact_list[i];

            // A fresh list for each contact holds the new entity when there is one and is empty
            // when the contact already existed; insertInTx below writes it.
            ArrayList<Contact> _contactList = new ArrayList<>();
            Contact contact = loadBy(mainUser.getUser_id(),mainUser.getRole(),_contact.getUser_id(),_contact.getRole());
            if(contact == null){
                contact = new Contact();
                contact.setUser_id(mainUser.getUser_id());
                contact.setUser_role(mainUser.getRole());
                contact.setContact_id(_contact.getUser_id());
                contact.setContact_role(_contact.getRole());
                contact.setCreate_time(_contact.getCreateTime());

                contact.setRemark_name(markName_list[i]);
                contact.setRemark_header(header_list[i]);
                contact.setRelation(eRelation);

                _contactList.add(contact);
            } else {
                //赋值
                contact.setRemark_name(markName_list[i]);
                // An existing row keeps its original create time; only the remarks and relation
                // are overwritten, even with null entries from the arrays.
                contact.setRemark_header(header_list[i]);
                contact.setRelation(eRelation);

                update(contact);
            }
            //插入新增的对象
            insertInTx(_contactList);
        }
    }

    //是否通讯录为空
    public boolean isEmptyContacts(User currentUser){
        boolean isEmpty = true;
        // Counts the owner's rows across all relations, blacklisted ones included.
        String sql = "select count(*) from "+TABLENAME+" where ";
        sql += Properties.User_id.columnName + "=" + currentUser.getUser_id() + " and ";
        sql += Properties.User_role.columnName + "=" + currentUser.getRole().value();
        Cursor cursor = daoSession.getDatabase().rawQuery(sql,new String[0]);
        cursor.moveToFirst();

        if(cursor == null){
            try{
                cursor.close();
            }catch(Exception e){
            }
            return isEmpty;
        }else{
            try{
                // A count of 0 means empty; if reading the count throws, the method reports that
                // the list is not empty.
                isEmpty = cursor.getInt(0) == 0;
            }catch(Exception e){
                e.printStackTrace();
                isEmpty = false;
            }finally{
                try{ cursor.close(); }catch(Exception ex){  }
            }
            return isEmpty;
        }
    }

    //查询表必须在好友表中，有关用户才能在用户表中
    public List<User> loadAll(User owner, IMConstants.IMMessageUserRole contactRole) {
        // The public overloads fix the relation, Normal here and Black_Active in loadAllBlack; a
        // null role drops the contact-role filter.
        return loadAll(owner, contactRole, IMConstants.IMUserRelation.Normal);
    }

    public List<User> loadAllBlack(User owner) {
        return loadAll(owner, null, IMConstants.IMUserRelation.Black_Active);
    }

    public List<User> loadAllBlack(User owner, IMConstants.IMMessageUserRole contactRole) {
        return loadAll(owner, contactRole, IMConstants.IMUserRelation.Black_Active);
    }

    private List<User> loadAll(User owner, IMConstants.IMMessageUserRole contactRole, IMConstants.IMUserRelation relation) {
        final String userTableName = daoSession.getUserDao().getTablename();
        StringBuilder query = new StringBuilder();
        // The order of the selected columns sets the cursor indexes 0 to 10 read below: six user
        // columns, then remark name, remark header, create time and relation from this table, then
        // online status.
        query.append("select ").append(userTableName).append(".").append(UserDao.Properties.Id.columnName).append(",");
        query.append(userTableName).append(".").append(UserDao.Properties.User_id.columnName).append(",");
        query.append(userTableName).append(".").append(UserDao.Properties.Role.columnName).append(",");
        query.append(userTableName).append(".").append(UserDao.Properties.Name.columnName).append(",");
        query.append(userTableName).append(".").append(UserDao.Properties.Avatar.columnName).append(",");
        query.append(userTableName).append(".").append(UserDao.Properties.Name_header.columnName).append(",");
        query.append(TABLENAME).append(".").append(Properties.Mark_name.columnName).append(",");
        query.append(TABLENAME).append(".").append(Properties.Mark_header.columnName).append(",");
        query.append(TABLENAME).append(".").append(Properties.Create_time.columnName).append(",");
        query.append(TABLENAME).append(".").append(Properties.Relation.columnName).append(",");
        query.append(userTableName).append(".").append(UserDao.Properties.Online_status.columnName);
        // The inner join keeps only contacts that also have a row in the user table with the same
        // id and role.
        query.append(" from ").append(userTableName).append(" INNER JOIN ").append(TABLENAME);
        query.append(" ON ");
        query.append(userTableName).append(".").append(UserDao.Properties.User_id.columnName).append("=").append(TABLENAME).append(".").append(Properties.Contact_id.columnName).append(" and ");
        query.append(userTableName).append(".").append(UserDao.Properties.Role.columnName).append("=").append(TABLENAME).append(".").append(Properties.Contact_role.columnName);
        query.append(" where ");
        query.append(TABLENAME).append(".").append(Properties.User_id.columnName).append("=").append(owner.getUser_id()).append(" and ");
        query.append(TABLENAME).append(".").append(Properties.User_role.columnName).append("=").append(owner.getRole().value());

        if(contactRole != null) {
            query.append(" and ");
            query.append(TABLENAME).append(".").append(Properties.Contact_role.columnName).append("=").append(contactRole.value());
        }

        query.append(" and ");
        // Relation is compared with equality, so only rows whose stored value equals
        // relation.value() exactly are returned, not rows that merely contain that bit.
        query.append(TABLENAME).append(".").append(Properties.Relation.columnName).append("=").append(relation.value());

        final Cursor cursor = daoSession.getDatabase().rawQuery(query.toString(), new String[0]);
        // A null cursor gives an empty list instead of an exception.
        if (cursor == null) return new ArrayList<>(0);
        try {
            final int count = cursor.getCount();
            final List<User> list = new ArrayList<>(count);
            // With no rows, the empty list sized to the zero count is returned.
            if (!cursor.moveToFirst()) return list;

            do {
                final long _id = cursor.getLong(0);
                final long user_id = cursor.getLong(1);

                IMConstants.IMMessageUserRole userRole = IMConstants.IMMessageUserRole.valueOf(cursor.getInt(2));
                final String name = cursor.getString(3);
                final String avatar = cursor.getString(4);
                final String nameHeader = cursor.getString(5);

                final String remarkName = cursor.getString(6);
                final String remarkHeader = cursor.getString(7);
                Date createTime = new java.util.Date(cursor.getLong(8));
                int iRelation = cursor.getInt(9);
                IMConstants.IMUserRelation eRelation = IMConstants.IMUserRelation.valueOf(iRelation);

                final int online_status = cursor.getInt(10);
                IMConstants.IMUserStatus onlineStatus = IMConstants.IMUserStatus.from(online_status);

                // Remark, create time and relation come from the contact row, so the returned User
                // carries this owner's view of that contact.
                User user = new User(user_id, name, avatar, userRole);
                user.setId(_id);
                user.setName_header(nameHeader);
                user.setOnlineStatus(onlineStatus);

                user.setRemark_name(remarkName);
                user.setRemark_header(remarkHeader);
                user.setCreateTime(createTime);
                user.setRelation(eRelation);

                list.add(user);
                // 加入缓存
                daoSession.getUserDao().put(user, true);
            } while (cursor.moveToNext());
            return list;
        } finally {
            try {
                // Closing in finally releases the cursor even if building a row throws.
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteAll(User user) {
        // Only Normal rows are removed; blacklisted rows stay, and deleteAllBlack removes those.
        deleteContacts(user, null, IMConstants.IMUserRelation.Normal);
    }

    public void deleteContacts(User user, IMConstants.IMMessageUserRole role) {
        deleteContacts(user, role, IMConstants.IMUserRelation.Normal);
    }

    /**
     * Like loadAll, it matches relation by equality and treats a null contactRole as all roles; it
     * runs through execSQL, so no entities are loaded.
     */
    private void deleteContacts(User user, IMConstants.IMMessageUserRole contactRole, IMConstants.IMUserRelation relation) {
        StringBuilder delete = new StringBuilder();
        delete.append(" delete from ").append(TABLENAME);
        delete.append(" where ");
        delete.append(Properties.User_id.columnName).append("=").append(user.getUser_id());
        delete.append(" and ");
        delete.append(Properties.User_role.columnName).append("=").append(user.getRole().value());
        if(contactRole != null) {
            delete.append(" and ");
            delete.append(Properties.Contact_role.columnName).append("=").append(contactRole.value());
        }
        delete.append(" and ");
        delete.append(Properties.Relation.columnName).append("=").append(relation.value());

        getDatabase().execSQL(delete.toString());
    }

    public void deleteContact(User user, long contactId, IMConstants.IMMessageUserRole contactRole) {
        StringBuilder delete = new StringBuilder();
        delete.append(" delete from ").append(TABLENAME);
        delete.append(" where ");
        delete.append(Properties.User_id.columnName).append("=").append(user.getUser_id());
        delete.append(" and ");
        delete.append(Properties.User_role.columnName).append("=").append(user.getRole().value());
        delete.append(" and ");
        delete.append(Properties.Contact_role.columnName).append("=").append(contactRole.value());
        delete.append(" and ");
        delete.append(Properties.Contact_id.columnName).append("=").append(contactId);

        // Removes this owner-contact pairing whatever its relation, blacklisted or not.
        getDatabase().execSQL(delete.toString());
    }

    public void insertOrUpdateContact(User owner, User contact) {
        // Unlike the batch method, this also replaces an existing row's create time with the
        // contact's.
        Contact entity = loadBy(owner.getUser_id(), owner.getRole(), contact.getUser_id(), contact.getRole());
        if(entity == null) {
            entity = new Contact();
            entity.setUser_id(owner.getUser_id());
            entity.setUser_role(owner.getRole());
            entity.setContact_id(contact.getUser_id());
            entity.setContact_role(contact.getRole());
            entity.setRemark_name(contact.getRemark_name());
            entity.setRemark_header(contact.getRemark_header());
            entity.setCreate_time(contact.getCreateTime());
            entity.setRelation(contact.getRelation());
            // insert writes the generated id back into the entity through updateKeyAfterInsert.
            insert(entity);
        } else {
            entity.setRemark_name(contact.getRemark_name());
            entity.setRemark_header(contact.getRemark_header());
            entity.setCreate_time(contact.getCreateTime());
            entity.setRelation(contact.getRelation());
            update(entity);
        }
    }

    public void addBlack(User owner, User contact) {
        int relation = contact.getRelation().value();
        // OR adds the Black_Active bit and keeps any bits already set; the passed User is changed
        // first, then saved through insertOrUpdateContact, which creates the row if needed.
        contact.setRelation(IMConstants.IMUserRelation.valueOf(relation | IMConstants.IMUserRelation.Black_Active.value()));
        insertOrUpdateContact(owner, contact);
    }

    public void removeBlack(User owner, User contact) {
        Contact entity = loadBy(owner.getUser_id(), owner.getRole(), contact.getUser_id(), contact.getRole());
        if(entity != null) {
            // Works from the stored row, not the passed User; AND with the inverted Black_Active
            // bit clears only that bit, so a stored value equal to Black_Active alone becomes 0.
            int relation = entity.getRelation().value();
            relation &= ~IMConstants.IMUserRelation.Black_Active.value();
            entity.setRelation(IMConstants.IMUserRelation.valueOf(relation));
            update(entity);
            // The caller's User is updated to match the stored relation; when no row exists,
            // neither is changed.
            contact.setRelation(IMConstants.IMUserRelation.valueOf(relation));
        }
    }

    public void deleteAllBlack(User owner) {
        // Removes rows whose relation equals Black_Active, for every contact role of this owner.
        deleteContacts(owner, null, IMConstants.IMUserRelation.Black_Active);
    }
}
