/*
 * Does for the user, group, group member and contact tables what DaoMaster does for conversations
 * and messages, with the same schema version, and creates DaoSessionInfo sessions. On first
 * creation its OpenHelper drops and rebuilds all four tables. Its DevOpenHelper does the same on
 * every upgrade or downgrade, so no rows in these tables survive a version change.
 */
package com.baijiahulian.hermes.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 154): knows all DAOs.
 */
public class DaoMasterInfo extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 154;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // On a new database the drops do nothing; creating with IF NOT EXISTS avoids failing
            // on a table that already exists.
            dropAllTables(db, true);
            createAllTables(db, true);
        }
    }

    public DaoMasterInfo(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // All four classes must be registered before newSession runs, because the session reads
        // their configs from daoConfigMap.
        registerDaoClass(UserDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(GroupMemberDao.class);
        registerDaoClass(ContactDao.class);
    }

    public DaoSessionInfo newSession() {
        // Uses the same config map as this master, with the Session identity scope.
        return new DaoSessionInfo(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSessionInfo newSession(IdentityScopeType type) {
        return new DaoSessionInfo(db, type, daoConfigMap);
    }

    private static void upgradeIM5From4(SQLiteDatabase sqLiteDatabase) {
        String sql;
        // Adds the column as nullable INTEGER, so rows that already exist hold NULL in it.
        sql = "alter table USER add " + UserDao.Properties.Online_status.columnName + " INTEGER;";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * WARNING: Drops all table on Upgrade!
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every user, group, member and contact row is lost: moving from any older version to
            // 154 leaves four empty tables.
            dropAllTables(db, true);
            createAllTables(db, true);
        }
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade; an
            // older build opening this file rebuilds empty tables instead.
            dropAllTables(db, true);
            createAllTables(db, true);
        }
    }
}
