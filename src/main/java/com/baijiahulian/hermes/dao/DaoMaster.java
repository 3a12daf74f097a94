/*
 * Registers ConversationDao and IMMessageDao for one SQLite database at schema version 154, and
 * creates DaoSession objects that share their configs. OpenHelper creates both tables when the
 * database is first made. DevOpenHelper upgrades older databases through a switch on the old
 * version: starting at the matching case, it runs that step and every later step in order.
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
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This number is passed to SQLiteOpenHelper; opening a database stored with a lower version
     * runs onUpgrade.
     */
    public static final int SCHEMA_VERSION = 154;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ConversationDao.createTable(db, ifNotExists);
        IMMessageDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ConversationDao.dropTable(db, ifExists);
        IMMessageDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false, because onCreate runs only on a new database, where no tables exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Both DAO classes must be registered before newSession runs, since DaoSession reads their
        // configs from daoConfigMap.
        registerDaoClass(ConversationDao.class);
        registerDaoClass(IMMessageDao.class);
    }

    public DaoSession newSession() {
        // With the Session identity scope, loading the same row twice in one session returns the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    private static void upgradeIM20(SQLiteDatabase sqLiteDatabase) {
        String sql;
        // RELATION is added as a nullable column, so existing rows hold NULL and readEntity reads
        // them as the normal relation.
        sql = "alter table CONVERSATION add " + ConversationDao.Properties.Relation.columnName + " INTEGER;";
        sqLiteDatabase.execSQL(sql);
        sql = "alter table GROUP_MEMBER add " + GroupMemberDao.Properties.Join_time.columnName + " INTEGER;";
        sqLiteDatabase.execSQL(sql);
    }

    private static void upgradeIM40From30(SQLiteDatabase sqLiteDatabase) {
        String sql;
        // IF EXISTS makes the drop do nothing when the table is absent.
        sql = "DROP TABLE IF EXISTS 'SOCIAL_CONTACTS'";
        sqLiteDatabase.execSQL(sql);
        sql = "DROP TABLE IF EXISTS 'SOCIAL_CONTACTS'";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Migrates the schema step by step from the old version.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // cases fall through so every later migration step is applied too
            switch (oldVersion) {
                // Example: old version 110 runs all four steps; 120 starts at upgradeIM20; 140
                // runs only the drops. A version with no case, such as 150, reaches default and
                // changes nothing.
                case 110:
                    db.execSQL("alter table CONVERSATION add " + ConversationDao.Properties.First_msg_id.columnName + " TEXT;");
                case 120:
                    upgradeIM20(db);
                case 130:
                    upgradeIM40From30(db);
                case 140:
                    // Each drop uses IF EXISTS, so tables missing from this database are skipped.
                    UserDao.dropTable(db, true);
                    StudentContactDao.dropTable(db, true);
                    InstitutionContactDao.dropTable(db, true);
                    TeacherContactDao.dropTable(db, true);
                    GroupDao.dropTable(db, true);
                    GroupMemberDao.dropTable(db, true);
                    break;
                default:
                    break;
            }
        }
    }
}
