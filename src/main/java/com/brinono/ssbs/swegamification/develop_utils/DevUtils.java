/*
 * Turns a sync failure into a user-facing message, shows it as a warning notification and returns
 * it. Connection, unknown-host and SSL failures get fixed texts, and HTTP errors report their
 * response code. Every other exception, including the two data-optimisation types, uses its own
 * message.
 */
package com.brinono.ssbs.swegamification.develop_utils;

import com.solroren.swe.swegamification.gametransportmodule.data.DataOptimisationException;
import com.solroren.swe.swegamification.gametransportmodule.data.DataOptimisationSupportException;
import com.solroren.swe.swegamification.gametransportmodule.transport.HttpException;
import com.brinono.ssbs.swegamification.utils.Notification;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class DevUtils {
    public static String syncExceptionHandler(Exception e) {
        String error;
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            error = "No connection to server";
        } else if (e instanceof SSLException){
            error = "Certificate is invalid";
        }
        else if (e instanceof MalformedURLException) {
            error = e.getMessage();
        } else if (e instanceof HttpException) {
            int errorCode = ((HttpException) e).getResponseCode();
            error = "Http error response Code: " + errorCode;
            // The server message is appended only for status 500, giving "Http error response
            // Code: 500. Server error msg: " followed by the message; any other code is reported
            // alone.
            if (errorCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                error += ". Server error msg: " + e.getMessage();
            }
        } else if (e instanceof DataOptimisationSupportException) {
            error = e.getMessage();
        } else if (e instanceof DataOptimisationException) {
            error = e.getMessage();
        }
        else {
            error = e.getMessage();
        }

        // error can be null here when the exception carries no message, and that null is what gets
        // shown and returned.
        Notification.showWarningNotification(error);
        return error;
    }
}
