/*
 * Converts one field type both ways for DbUtils: from a cursor column or a string to the field
 * value, and from the field value to the stored value. It also names the SQL type used in CREATE
 * TABLE.
 */
package com.valravia.plugins.database.converter;

import android.database.Cursor;

import com.valravia.plugins.database.sqlite.ColumnDbType;

/**
 * Turns a field of type T into a column value and back.
 */
public interface ColumnConverter<T> {

    T getFieldValue(final Cursor cursor, int index);

    T getFieldValue(String fieldStringValue);

    Object fieldValue2ColumnValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
