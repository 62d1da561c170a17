/*
 * Callback interface that delivers one typed result to its caller.
 */
package com.brinono.ssbs.swegamification.news.base;

public interface Result<T> {
    void onResult(T object);
}
