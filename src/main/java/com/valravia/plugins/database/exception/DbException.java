/*
 * Checked exception for DbUtils failures, built from a message or from a wrapped cause.
 */
package com.valravia.plugins.database.exception;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
