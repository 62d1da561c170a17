/*
 * Declares a callback that takes no arguments, returns nothing and throws no checked exceptions.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface Action {
    void call();
}
