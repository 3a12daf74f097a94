/*
 * toString gives the SQL type keyword, which DbUtils appends directly into CREATE TABLE column
 * definitions.
 */
package com.valravia.plugins.database.sqlite;

/**
 * SQLite storage class of a column.
 */
public enum ColumnDbType {

    INTEGER("INTEGER"), REAL("REAL"), TEXT("TEXT"), BLOB("BLOB");

    private String value;

    ColumnDbType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
