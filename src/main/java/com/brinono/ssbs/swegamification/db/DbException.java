/*
 * Checked exception that DbClient uses to report database open failures. The no-argument form
 * carries a fixed message; the other keeps the original cause.
 */
package com.brinono.ssbs.swegamification.db;

public class DbException extends Exception {

    public DbException() {
        super("Database exception");
    }

    public DbException(final Throwable cause) {
        super(cause);
    }
}
