/*
 * Opens one shared SQLite file of IM contacts. getInstance gives every caller the same helper, and
 * onCreate builds the single user table the first time the file is opened.
 */
package com.dralania.org.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own IM contacts database; holds the table of UserDao, keyed by user id so that a
 * REPLACE overwrites the earlier row of the same user.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "im_contacts.db";
    /**
     * The framework compares this with the version stored in the file, and a higher value leads to
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The user id is the INTEGER PRIMARY KEY, so two rows can never share an id.
     */
    private static final String USER_TABLE_CREATE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("
            + UserDao.COLUMN_USER_ID + " INTEGER PRIMARY KEY, "
            + UserDao.COLUMN_USER_HEADER + " TEXT, "
            + UserDao.COLUMN_USER_NAME + " TEXT, "
            + UserDao.COLUMN_USER_AVATAR + " TEXT, "
            + UserDao.COLUMN_USER_MOBILE + " TEXT, "
            + UserDao.COLUMN_USER_REMARK + " TEXT, "
            + UserDao.COLUMN_USER_HOMEPAGE + " TEXT, "
            + UserDao.COLUMN_TYPE + " INTEGER, "
            + UserDao.COLUMN_USER_ROLE + " INTEGER);";

    private static DbOpenHelper mInstance;

    private DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The method is synchronized so that two threads calling at once cannot create two helpers
     * over the same file.
     */
    public static synchronized DbOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept instead of the caller's, so the static instance does
            // not keep an activity alive.
            mInstance = new DbOpenHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(USER_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
