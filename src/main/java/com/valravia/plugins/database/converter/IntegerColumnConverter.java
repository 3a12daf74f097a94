/*
 * Stores Integer fields in INTEGER columns unchanged.
 */
package com.valravia.plugins.database.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.valravia.plugins.database.sqlite.ColumnDbType;

public class IntegerColumnConverter implements ColumnConverter<Integer> {

    public Integer getFieldValue(final Cursor cursor, int index) {
        // isNull is checked first because getInt alone would not tell SQL NULL from 0.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    public Integer getFieldValue(final String fieldStringValue) {
        // Null or empty text gives null; "42" gives 42, and non-numeric text throws
        // NumberFormatException.
        return TextUtils.isEmpty(fieldStringValue) ? null : Integer.valueOf(fieldStringValue);
    }

    public Object fieldValue2ColumnValue(final Integer fieldValue) {
        return fieldValue;
    }

    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
