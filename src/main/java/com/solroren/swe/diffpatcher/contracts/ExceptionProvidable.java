/*
 * Exposes an exception of type T held by the implementer, for interfaces whose methods cannot
 * throw it.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface ExceptionProvidable<T extends Exception> {
    T getException();
}
