/*
 * Maps a value of type T to a result of type R, throwing no checked exceptions.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface Function<T,R> {
    R apply(T p);
}
