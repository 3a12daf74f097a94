/*
 * Stores Character fields as their integer code in an INTEGER column, with null kept as NULL.
 */
package com.valravia.plugins.database.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.valravia.plugins.database.sqlite.ColumnDbType;

public class CharColumnConverter implements ColumnConverter<Character> {
    
    public Character getFieldValue(final Cursor cursor, int index) {
        // Reads back the code written by fieldValue2ColumnValue, so 65 gives 'A'.
        return cursor.isNull(index) ? null : (char) cursor.getInt(index);
    }
    
    public Character getFieldValue(final String fieldStringValue) {
        // Only the first character is kept, so "abc" gives 'a', and an empty or null string gives
        // null.
        return TextUtils.isEmpty(fieldStringValue) ? null : fieldStringValue.charAt(0);
    }
    
    public Object fieldValue2ColumnValue(final Character fieldValue) {
        return fieldValue == null ? null : (int) fieldValue;
    }
    
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
