package com.solroren.swe.diffpatcher.contracts;

/**
 * Produces a Result value and is allowed to throw the checked type T.
 */
public interface ThrowableSupplier<T extends Throwable, Result> {
    Result supply() throws T;
}
