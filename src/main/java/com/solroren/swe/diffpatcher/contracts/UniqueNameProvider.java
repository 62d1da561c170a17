/*
 * Supplies a name string on each call to get.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface UniqueNameProvider {
    String get();
}
