/*
 * Issues a GET request whose outcome is delivered through a ResponseProcessor callback.
 */
package com.brinono.ssbs.swegamification.news.http;

import com.brinono.ssbs.swegamification.news.http.exceptions.SecurityException;

public interface HttpClient {
    void doGet(Params params, ResponseProcessor requestResult) throws SecurityException;
}
