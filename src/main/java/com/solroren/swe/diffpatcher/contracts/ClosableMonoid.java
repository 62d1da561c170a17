/*
 * Combines Closeable values: zero gives the identity element, and append merges two values into
 * one.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.Closeable;

public interface ClosableMonoid {
    Closeable zero();
    Closeable append(Closeable c1, Closeable c2);
}
