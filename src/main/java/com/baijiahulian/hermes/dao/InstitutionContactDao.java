/*
 * Maps InstitutionContact objects to and from the INSTITUTION_CONTACT table for greenDAO. The
 * Properties ordinals match the column positions in createTable, bindValues and readEntity, so all
 * four must change together. Writes go through bindValues and reads through the two readEntity
 * methods. After an insert, greenDAO passes the new row id to updateKeyAfterInsert. loadBy adds a
 * lookup by organisation, contact and role on top of the base class queries.
 */
package com.baijiahulian.hermes.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.baijiahulian.hermes.IMConstants;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;
import java.util.List;

public class InstitutionContactDao extends AbstractDao<InstitutionContact, Long> {

    public static final String TABLENAME = "INSTITUTION_CONTACT";

    /**
     * Properties of entity InstitutionContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
        /**
         * Each Property holds ordinal, Java type, field name, primary-key flag and column name.
         * Contact_role is declared int because the role enum is stored as its numeric value.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Org_id = new Property(1, Long.class, "org_id", false, "ORG_ID");
        public final static Property Contact_id = new Property(2, long.class, "contact_id", false, "CONTACT_ID");
        public final static Property Contact_role = new Property(3, int.class, "contact_role", false, "CONTACT_ROLE");
        public final static Property Create_time = new Property(4, java.util.Date.class, "create_time", false, "CREATE_TIME");
        /**
         * The remark fields map to columns named MARK_NAME and MARK_HEADER, so raw SQL must use
         * those names rather than REMARK_*.
         */
        public final static Property Mark_name = new Property(5, String.class, "remark_name", false, "MARK_NAME");
        public final static Property Mark_header = new Property(6, String.class, "remark_header", false, "MARK_HEADER");
    };


    public InstitutionContactDao(DaoConfig config) {
        super(config);
    }

    public InstitutionContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'INSTITUTION_CONTACT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ORG_ID' INTEGER," + // 1: org_id
                "'CONTACT_ID' INTEGER NOT NULL ," + // 2: contact_id
                "'CONTACT_ROLE' INTEGER NOT NULL ," + // 3: contact_role
                "'CREATE_TIME' INTEGER ," + // 4: create_time
                "'MARK_NAME' TEXT ," + // 5: mark_name
                "'MARK_HEADER' TEXT);"); // 6: mark_header

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InstitutionContact entity) {
        // The statement is reused, so bindings must be cleared first: a null field skips its bind
        // and must read as NULL, not as the previous entity's value. Bind indexes are one-based,
        // so column ordinal n binds at n+1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is null nothing is bound, the _id column gets NULL, and SQLite assigns the
            // next row id.
            stmt.bindLong(1, id);
        }
 
        Long org_id = entity.getOrg_id();
        if (org_id != null) {
            stmt.bindLong(2, org_id);
        }
        stmt.bindLong(3, entity.getContact_id());
        // A null contact_role throws NullPointerException here; the column is NOT NULL in any
        // case.
        stmt.bindLong(4, entity.getContact_role().value());
 
        Date create_time = entity.getCreate_time();
        if (create_time != null) {
            // Dates are stored as epoch milliseconds from getTime and rebuilt with new Date when
            // read.
            stmt.bindLong(5, create_time.getTime());
        }
 
        String mark_name = entity.getRemark_name();
        if (mark_name != null) {
            stmt.bindString(6, mark_name);
        }
 
        String mark_header = entity.getRemark_header();
        if (mark_header != null) {
            stmt.bindString(7, mark_header);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InstitutionContact readEntity(Cursor cursor, int offset) {
        InstitutionContact entity = new InstitutionContact( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // org_id
                cursor.getLong(offset + 2), // contact_id
                IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 3)), // contact_role
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // create_time
        );
        entity.setRemark_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)); // mark_name
        entity.setRemark_header(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)); // mark_header
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InstitutionContact entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the readEntity
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrg_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContact_id(cursor.getLong(offset + 2));
        entity.setContact_role(IMConstants.IMMessageUserRole.valueOf(cursor.getInt(offset + 3)));
        entity.setCreate_time(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setRemark_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark_header(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(InstitutionContact entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates and deletes can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InstitutionContact entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this table.
        return true;
    }


    /**
     * Matches Org_id against userId, along with the contact id and role value, all joined into the
     * where text as numbers. Returns the first match, or null when there is none. The query has no
     * ORDER BY, so with several matches the row picked is not fixed.
     */
    public InstitutionContact loadBy(long userId, long contactId, IMConstants.IMMessageUserRole contactRole) {
        List<InstitutionContact> list = InstitutionContactDao.this.queryRaw(
                " where " + Properties.Org_id.columnName + "=" + userId
                        + " and "+ Properties.Contact_id.columnName +"="+ contactId
                        + " and " + Properties.Contact_role.columnName +"="+ contactRole.value());
        return list.size() == 0 ? null : list.get(0);
    }
}
