/*
 * Maps Boolean fields to INTEGER columns, storing true as 1 and false as 0 and keeping null as SQL
 * NULL in both directions.
 */
package com.valravia.plugins.database.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.valravia.plugins.database.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {
    
    public Boolean getFieldValue(final Cursor cursor, int index) {
        // Any stored value other than 1, such as 2, reads back as false.
        return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
    }
    
    public Boolean getFieldValue(final String fieldStringValue) {
        // A one-character string is true only if it is "1", so "t" gives false. Longer strings go
        // through Boolean.valueOf, so "TRUE" gives true and "yes" gives false.
        return TextUtils.isEmpty(fieldStringValue) ? null : fieldStringValue.length() == 1 ? "1".equals(fieldStringValue)
                : Boolean.valueOf(fieldStringValue);
    }
    
    public Object fieldValue2ColumnValue(final Boolean fieldValue) {
        return fieldValue == null ? null : fieldValue ? 1 : 0;
    }
    
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
