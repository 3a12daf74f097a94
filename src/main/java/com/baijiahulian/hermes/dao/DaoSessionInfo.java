/*
 * Builds one greenDAO session over an open SQLite database. For each of the four entity DAOs it
 * clones the shared config from the supplied map, gives the clone its own identity cache of the
 * requested scope type, and wraps it in a new DAO bound to this session. The getters hand out
 * those DAOs, and clear() empties the user, group and group member caches.
 */
package com.baijiahulian.hermes.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSessionInfo extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig groupMemberDaoConfig;

    private final UserDao userDao;
    private final GroupDao groupDao;
    private final GroupMemberDao groupMemberDao;
    private final ContactDao contactDao;

    public DaoSessionInfo(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up below private to this session, so the configs in
        // the shared map stay unchanged for other sessions. A map missing an entry for any of the
        // four DAO classes fails here with a NullPointerException.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);

        // Registering by entity class lets the base session's generic entity operations find the
        // right DAO for User, Group and GroupMember instances.
        registerDao(User.class, userDao);
        registerDao(Group.class, groupDao);
        registerDao(GroupMember.class, groupMemberDao);
    }

    /**
     * Drops cached entity instances only, so later loads of users, groups and members build fresh
     * objects from the database rows.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        groupDaoConfig.getIdentityScope().clear();
        groupMemberDaoConfig.getIdentityScope().clear();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }
}
