/*
 * Sends asynchronous GET requests with OkHttp. Params are turned into a full URL with an encoded
 * query string, and OkHttpClientWrapper supplies a client set up for the host. The call is then
 * enqueued. The outcome goes to the ResponseProcessor, either as an IOException failure or as the
 * raw Response.
 */
package com.brinono.ssbs.swegamification.news.http;

import android.net.Uri;

import com.brinono.ssbs.swegamification.news.http.exceptions.SecurityException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientImpl implements HttpClient {

    private OkHttpClientWrapper mOkHttpClient;

    public HttpClientImpl(OkHttpClientWrapper client) {
        mOkHttpClient = client;
    }

    @Override
    public void doGet(Params params, final ResponseProcessor requestResult) throws SecurityException, IllegalArgumentException {
        // A null or empty host is rejected before any parsing; a null host gives the message
        // "unexpected url: null".
        if(params.getHost() == null || params.getHost().isEmpty())
            throw new IllegalArgumentException("unexpected url: " + params.getHost());
        Uri.Builder builder = Uri.parse(params.getHost()).buildUpon();
        if(params.getQueryParams() != null){
            for(Map.Entry<String, String> entry : params.getQueryParams().entrySet()){
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String url = builder.build().toString();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // The client is chosen by the bare host string, not the full URL. If TLS setup fails this
        // throws SecurityException before any request is sent.
        OkHttpClient client = mOkHttpClient.getClient(params.getHost());
        Call call = client.newCall(request);

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread rather than
        // the caller's thread.
        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                requestResult.processFailure(call, e);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // The Response is passed on unclosed, so the processor must consume or close its
                // body.
                requestResult.processResponse(response);
            }
        });
    }
}
