package com.solroren.swe.swegamification.gametransportmodule.transport;

import java.io.IOException;

/**
 * A response whose status is not 200; the message is the text the server sent with it.
 */
public class HttpException extends IOException {
    private int mResponseCode;

    public HttpException(int responseCode, String message) {
        super(message);
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
