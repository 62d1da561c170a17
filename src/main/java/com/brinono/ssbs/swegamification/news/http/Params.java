/*
 * Mutable holder for a request's host and optional query parameters, which HttpClientImpl reads
 * when it builds the URL.
 */
package com.brinono.ssbs.swegamification.news.http;

import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class Params {
    private String mHost;
    private Map<String, String> mQueryParams;

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    @Nullable
    public Map<String, String> getQueryParams() {
        return mQueryParams;
    }

    /**
     * The map is created on first use, so getQueryParams stays null until the first add.
     * LinkedHashMap keeps insertion order, and a repeated key replaces its earlier value in its
     * original position.
     */
    public void addQueryParams(String key, String value) {
        if(mQueryParams == null){
            mQueryParams = new LinkedHashMap<>();
        }
        mQueryParams.put(key, value);
    }
}
