/*
 * Receives the two outcomes of an enqueued OkHttp call: a transport failure or a received
 * response.
 */
package com.brinono.ssbs.swegamification.news.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface ResponseProcessor {
    void processFailure(Call call, IOException e);
    void processResponse(Response response);
}
