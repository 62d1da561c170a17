/*
 * Builds an OkHttpClient for one host. Its TLS connections are checked by a SyncTrustManager
 * created for that host, and it speaks only HTTP/1.1. A fresh client and SSL context are built on
 * each call. Checked crypto setup errors are rethrown as the package's checked SecurityException,
 * so callers must handle that one type.
 */
package com.brinono.ssbs.swegamification.news.http;

import com.brinono.ssbs.swegamification.news.http.exceptions.SecurityException;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class OkHttpClientWrapper {

    public OkHttpClient getClient(String host) throws SecurityException {
        OkHttpClient okHttpClient = new OkHttpClient();
        try{
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The host is passed to the trust manager, and that manager is the only TrustManager
            // given to the context.
            SyncTrustManager customTrustManager = new SyncTrustManager(host);
            sslContext.init(null, new TrustManager[]{customTrustManager} , null);
            // newBuilder derives a configured copy of the plain client; listing only HTTP_1_1
            // keeps OkHttp from negotiating HTTP/2.
            okHttpClient = okHttpClient.newBuilder()
                    .sslSocketFactory(sslContext.getSocketFactory())
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .build();
        }catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException exception){
            throw  new SecurityException(exception);
        }
        // The client returned here is the one built with the TLS context and protocols above.
        return okHttpClient;
    }
}
