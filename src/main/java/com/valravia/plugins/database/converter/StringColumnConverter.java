/*
 * Stores String fields in TEXT columns unchanged. SQL NULL reads back as null, and string input
 * passes through as is, so an empty string stays empty rather than becoming null.
 */
package com.valravia.plugins.database.converter;

import android.database.Cursor;

import com.valravia.plugins.database.sqlite.ColumnDbType;

public class StringColumnConverter implements ColumnConverter<String> {

    public String getFieldValue(final Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    public String getFieldValue(final String fieldStringValue) {
        return fieldStringValue;
    }

    public Object fieldValue2ColumnValue(final String fieldValue) {
        return fieldValue;
    }

    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }
}
