/*
 * Callback like Action, but allowed to throw the checked type T.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface ThrowableAction<T extends Throwable> {
    void call() throws T;
}
