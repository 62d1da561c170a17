/*
 * Returns a new random UUID string on each call, so names from separate calls are practically
 * never equal.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.UniqueNameProvider;

import java.util.UUID;

/**
 * Реализация UniqueNameProvider
 */
public class UniqueNameProviderImpl implements UniqueNameProvider {
    @Override
    public String get() {
        return UUID.randomUUID().toString();
    }
}
