/*
 * Fixed registry from field class to converter, filled once in the static block and only read
 * afterwards. DbUtils calls isSupportColumnConverter to pick the columns and getColumnConverter to
 * convert them.
 */
package com.valravia.plugins.database.converter;

import java.util.HashMap;
import java.util.Map;

/**
 * The converter of each field type a table may hold; a field of another type is no column.
 */
public class ColumnConverterFactory {

    private static final Map<Class<?>, ColumnConverter<?>> converterMap = new HashMap<Class<?>, ColumnConverter<?>>();

    static {
        // The primitive and boxed forms share one converter instance, so int and Integer fields
        // behave the same in a table.
        BooleanColumnConverter booleanColumnConverter = new BooleanColumnConverter();
        converterMap.put(boolean.class, booleanColumnConverter);
        converterMap.put(Boolean.class, booleanColumnConverter);

        CharColumnConverter charColumnConverter = new CharColumnConverter();
        converterMap.put(char.class, charColumnConverter);
        converterMap.put(Character.class, charColumnConverter);

        IntegerColumnConverter integerColumnConverter = new IntegerColumnConverter();
        converterMap.put(int.class, integerColumnConverter);
        converterMap.put(Integer.class, integerColumnConverter);

        LongColumnConverter longColumnConverter = new LongColumnConverter();
        converterMap.put(long.class, longColumnConverter);
        converterMap.put(Long.class, longColumnConverter);

        converterMap.put(String.class, new StringColumnConverter());
    }

    private ColumnConverterFactory() {
    }

    /**
     * Raw types let one call serve every field type; an unregistered class such as double yields
     * null.
     */
    public static ColumnConverter getColumnConverter(Class columnType) {
        return converterMap.get(columnType);
    }

    public static boolean isSupportColumnConverter(Class columnType) {
        return converterMap.containsKey(columnType);
    }
}
