/*
 * Maps plain objects onto SQLite rows by reflection. create opens the database and settles its
 * version. save builds the table from the class's column fields and inserts a row; findAll, count
 * and deleteAll read or remove rows, and return empty results while the table is absent. Every
 * field value passes through the converter that ColumnConverterFactory holds for its type, both in
 * CREATE TABLE and when values move in or out. The public data methods synchronize on the
 * instance.
 */
package com.valravia.plugins.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.plugins.database.converter.ColumnConverter;
import com.valravia.plugins.database.converter.ColumnConverterFactory;
import com.valravia.plugins.database.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A small SQLite store of plain objects: an entity's table is named after its class (lower case),
 * its field "id" (int or long) is the auto-increment key and every other non-static, non-transient
 * field of a type that {@link ColumnConverterFactory} knows is a column. The table is created on
 * the first save. Values always go in as parameters.
 */
public class DbUtils {

    private static final String ID = "id";

    /**
     * Opened once in the constructor and used until close; nothing reopens it.
     */
    private SQLiteDatabase database;
    /**
     * Off by default, in which case deleteAll removes rows one by one with no transaction around
     * them.
     */
    private boolean allowTransaction = false;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(Context context, String dbName) {
        this.database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * Opens (or creates) the database; an existing one of another version is handed to the
     * listener before its version is set.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
        DbUtils dbUtils = new DbUtils(context.getApplicationContext(), dbName);
        SQLiteDatabase database = dbUtils.database;
        int oldVersion = database.getVersion();
        if (oldVersion != dbVersion) {
            // A newly created database reports version 0, so a fresh file gets no upgrade call.
            // The listener runs before setVersion, so the stored version is still the old one.
            if (oldVersion != 0 && dbUpgradeListener != null) {
                dbUpgradeListener.onUpgrade(dbUtils, oldVersion, dbVersion);
            }
            // Set even when there is no listener; a version change then just records the new
            // number and leaves the tables as they were.
            database.setVersion(dbVersion);
        }
        return dbUtils;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /**
     * Inserts the entity and sets its id.
     */
    public synchronized void save(Object entity) throws DbException {
        try {
            // Runs CREATE TABLE IF NOT EXISTS on every save: the first save of a class makes its
            // table, and later saves repeat a statement that does nothing.
            createTableIfNotExist(entity.getClass());
            ContentValues values = new ContentValues();
            for (Field field : columnFields(entity.getClass())) {
                ColumnConverter converter = ColumnConverterFactory.getColumnConverter(field.getType());
                // The id field is never among columnFields, so SQLite assigns the key.
                put(values, field.getName(), converter.fieldValue2ColumnValue(field.get(entity)));
            }
            // insertOrThrow returns the new row id; a constraint or SQL error throws and is
            // wrapped below.
            long id = database.insertOrThrow(tableName(entity.getClass()), null, values);
            Field idField = idField(entity.getClass());
            // An int id field takes the row id narrowed to int; any other id type gets the long
            // value.
            if (idField.getType() == int.class || idField.getType() == Integer.class) {
                idField.set(entity, (int) id);
            } else {
                idField.set(entity, id);
            }
        } catch (DbException e) {
            throw e;
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /**
     * The first {@code limit} entities in the order they were saved (all of them for a limit below
     * 1); an empty list while the table does not exist.
     */
    public synchronized <T> List<T> findAll(Class<T> entityType, int limit) throws DbException {
        List<T> result = new ArrayList<T>();
        if (!tableIsExist(entityType)) {
            return result;
        }
        Cursor cursor = null;
        try {
            // Ordering by the autoincrement id gives save order. A limit of 5 adds LIMIT 5, while
            // 0 or -1 passes null and reads every row.
            cursor = database.query(tableName(entityType), null, null, null, null, null, ID + " ASC",
                    limit > 0 ? String.valueOf(limit) : null);
            List<Field> fields = columnFields(entityType);
            Field idField = idField(entityType);
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; otherwise newInstance throws and
                // the whole call fails with DbException.
                T entity = entityType.newInstance();
                // Only int, Integer, long or Long id types have a converter; any other type makes
                // this null and the read fails.
                ColumnConverter idConverter = ColumnConverterFactory.getColumnConverter(idField.getType());
                idField.set(entity, idConverter.getFieldValue(cursor, cursor.getColumnIndex(ID)));
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A field added to the class after its table was created has no column, so it
                    // keeps its default value.
                    if (index < 0) {
                        continue;
                    }
                    Object value = ColumnConverterFactory.getColumnConverter(field.getType()).getFieldValue(cursor, index);
                    // SQL NULL cannot go into a primitive field, so a primitive keeps its default;
                    // object fields are set to null.
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(entity, value);
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized long count(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + tableName(entityType), null);
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the given saved entities, by id.
     */
    public synchronized void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // With transactions off these calls do nothing, and rows already deleted stay deleted if a
        // later delete fails.
        beginTransaction();
        try {
            // The first element's class decides the table and id field for the whole list, so the
            // list must hold a single entity type.
            Class<?> entityType = entities.get(0).getClass();
            Field idField = idField(entityType);
            for (Object entity : entities) {
                // The id goes in as a bound string argument. Autoincrement keys start at 1, so an
                // unsaved entity with id 0 matches no row.
                database.delete(tableName(entityType), ID + "=?", new String[]{String.valueOf(idField.get(entity))});
            }
            setTransactionSuccessful();
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    public synchronized boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type=? AND name=?",
                    new String[]{"table", tableName(entityType)});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void close() {
        database.close();
    }

    private void createTableIfNotExist(Class<?> entityType) throws DbException {
        // Column types come from each converter's ColumnDbType, whose toString is the SQL keyword.
        // For a class Person with String name and int age this builds CREATE TABLE IF NOT EXISTS
        // person (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age INTEGER).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName(entityType)).append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columnFields(entityType)) {
            sql.append(", ").append(field.getName()).append(' ')
                    .append(ColumnConverterFactory.getColumnConverter(field.getType()).getColumnDbType());
        }
        sql.append(")");
        execNonQuery(sql.toString());
    }

    /**
     * Locale.US keeps the lower-casing the same under every device locale. Class Person gives
     * table person, and classes with the same simple name in different packages share one table.
     */
    private static String tableName(Class<?> entityType) {
        return entityType.getSimpleName().toLowerCase(Locale.US);
    }

    private static Field idField(Class<?> entityType) throws DbException {
        try {
            Field field = entityType.getDeclaredField(ID);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new DbException(entityType.getName() + " has no id field");
        }
    }

    private static List<Field> columnFields(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Only fields declared by the class itself are read, so inherited fields, including an
            // inherited id, are not seen. Fields of types with no converter are left out silently.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || ID.equals(field.getName())
                    || !ColumnConverterFactory.isSupportColumnConverter(field.getType())) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /**
     * Integers and longs stay numeric; any other non-null value is stored as its toString text.
     */
    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else {
            values.put(key, value.toString());
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }
}
