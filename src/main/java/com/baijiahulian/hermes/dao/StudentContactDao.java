/*
 * All that remains for STUDENT_CONTACT is dropping it, and the IF EXISTS option keeps a database
 * that never had the table from throwing.
 */
package com.baijiahulian.hermes.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table "STUDENT_CONTACT" of older schemas; DaoMaster.DevOpenHelper drops it when upgrading
 * (contacts now live in IM_CONTACTS of the info database).
 */
public class StudentContactDao {

    public static final String TABLENAME = "STUDENT_CONTACT";

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
}
