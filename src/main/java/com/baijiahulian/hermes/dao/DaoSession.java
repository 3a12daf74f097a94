/*
 * Ties the conversation and message DAOs to one database connection. It copies each config
 * registered by DaoMaster so that the identity cache belongs to this session, creates DAOs that
 * attach loaded objects back to it, and registers them by entity class. clear empties both caches.
 */
package com.baijiahulian.hermes.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig conversationDaoConfig;
    private final DaoConfig iMMessageDaoConfig;

    private final ConversationDao conversationDao;
    private final IMMessageDao iMMessageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Both DAO classes must be in the map, as DaoMaster's constructor ensures. Cloning means
        // each session gets its own identity scope.
        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        iMMessageDaoConfig = daoConfigMap.get(IMMessageDao.class).clone();
        iMMessageDaoConfig.initIdentityScope(type);

        conversationDao = new ConversationDao(conversationDaoConfig, this);
        iMMessageDao = new IMMessageDao(iMMessageDaoConfig, this);

        registerDao(Conversation.class, conversationDao);
        registerDao(IMMessage.class, iMMessageDao);
    }

    public void clear() {
        // After clearing, loads build new objects from the database instead of returning cached
        // ones.
        conversationDaoConfig.getIdentityScope().clear();
        iMMessageDaoConfig.getIdentityScope().clear();
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public IMMessageDao getIMMessageDao() {
        return iMMessageDao;
    }

}
