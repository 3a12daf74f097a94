/*
 * Follows the Integer converter's pattern with long values, also kept in INTEGER columns, which
 * hold 64-bit values in SQLite.
 */
package com.valravia.plugins.database.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.valravia.plugins.database.sqlite.ColumnDbType;

public class LongColumnConverter implements ColumnConverter<Long> {

    public Long getFieldValue(final Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    public Long getFieldValue(final String fieldStringValue) {
        // Null or empty text gives null; "9000000000" parses here, though it would not fit an int.
        return TextUtils.isEmpty(fieldStringValue) ? null : Long.valueOf(fieldStringValue);
    }

    public Object fieldValue2ColumnValue(final Long fieldValue) {
        return fieldValue;
    }

    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
