/*
 * Wraps HttpURLConnection in a small state machine. openRequest opens a fresh connection when
 * there is none or the last one has responded. sendRequest then either finishes the written body
 * or applies the headers, and reads the status. Params and the timeout live on this object and
 * carry over to each new connection, while the chunk length, output stream and responded flag are
 * reset for every request. HTTPS connections all reuse one SSLSocketFactory, built the first time
 * it is needed around a SyncTrustManager for the URL's host.
 */
package com.solroren.swe.swegamification.gametransportmodule.transport;

import com.solroren.swe.swegamification.gametransportmodule.security.ISecurityProvider;
import com.solroren.swe.swegamification.gametransportmodule.security.SyncTrustManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Carries a sequence of requests to one address. Params are sent as request headers (null as
 * empty) and stay set for the following requests. The first getHeaderField or getInputStream
 * sends the request, POST when a body was written, and throws HttpException once when the status
 * is not 200; that response's headers stay readable. The next addParams, setChunkedStreamingMode
 * or getOutputStream starts a new request.
 */
public class HttpConnection {
    private URL mUrl;
    private ISecurityProvider mSecurityProvider;
    /**
     * Insertion order is kept, so headers are set in the order they were added.
     */
    private Map<String, String> mParams = new LinkedHashMap<>();
    private SSLSocketFactory mSocketFactory;
    private HttpURLConnection mConnection;
    private OutputStream mOutputStream;
    /**
     * Becomes true once sendRequest has read the status; openRequest takes it as the sign that the
     * current connection is used up.
     */
    private boolean mResponded;
    /**
     * -1 means no chunked streaming; openRequest resets it for each request.
     */
    private int mChunkLength;
    /**
     * Starts at 0, which HttpURLConnection treats as no timeout.
     */
    private int mTimeout;

    public HttpConnection(String url, ISecurityProvider securityProvider) throws IOException {
        mUrl = new URL(url);
        mSecurityProvider = securityProvider;
    }

    public void addParams(String name, String value) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        openRequest();
        // Headers are applied in getOutputStream or sendRequest, so a param added after
        // getOutputStream on the same request is only sent with the next request.
        mParams.put(name, value == null ? "" : value);
    }

    public void setChunkedStreamingMode(int chunkLength) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        openRequest();
        // Only takes effect when set before getOutputStream, because that is where it is applied.
        mChunkLength = chunkLength;
    }

    public OutputStream getOutputStream() throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        openRequest();
        if (mOutputStream == null) {
            // The method, chunking and headers must all be set before getOutputStream connects,
            // because request properties cannot be changed after that.
            mConnection.setDoOutput(true);
            mConnection.setRequestMethod("POST");
            // -1 skips chunking; 0 passes through, and HttpURLConnection then uses its default
            // chunk size.
            if (mChunkLength >= 0) {
                mConnection.setChunkedStreamingMode(mChunkLength);
            }
            setHeaders();
            mOutputStream = mConnection.getOutputStream();
        }
        return mOutputStream;
    }

    public InputStream getInputStream() throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        sendRequest();
        return mConnection.getInputStream();
    }

    public String getHeaderField(String name) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        sendRequest();
        return mConnection.getHeaderField(name);
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
        // A connection that is already open gets the new value at once; openRequest applies the
        // stored value to each later connection.
        if (mConnection != null) {
            mConnection.setConnectTimeout(timeout);
            mConnection.setReadTimeout(timeout);
        }
    }

    public void close() throws IOException {
        if (mConnection != null) {
            mConnection.disconnect();
            // Clearing the field makes the next openRequest or sendRequest start a new connection.
            mConnection = null;
        }
    }

    private void openRequest() throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // While the current request has not responded, it is reused, so calls to addParams,
        // setChunkedStreamingMode and getOutputStream build up the same request.
        if (mConnection != null && !mResponded) {
            return;
        }
        close();
        mConnection = (HttpURLConnection) mUrl.openConnection();
        if (mConnection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) mConnection).setSSLSocketFactory(getSocketFactory());
        }
        mConnection.setUseCaches(false);
        setTimeout(mTimeout);
        mOutputStream = null;
        mResponded = false;
        mChunkLength = -1;
    }

    private void sendRequest() throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // Covers a request read with no setup call first, such as a bare GET that starts with
        // getInputStream.
        if (mConnection == null) {
            openRequest();
        }
        if (mResponded) {
            return;
        }
        // Set before the status is read, so a repeated call returns early instead of sending again
        // or throwing a second time.
        mResponded = true;
        if (mOutputStream != null) {
            // the compressed writers leave the body open, so it is finished here
            mOutputStream.close();
        } else {
            // A body request already had its headers applied in getOutputStream.
            setHeaders();
        }
        // For a request with no body, this call is what connects and sends.
        int code = mConnection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new HttpException(code, readErrorText());
        }
    }

    private void setHeaders() {
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            mConnection.setRequestProperty(param.getKey(), param.getValue());
        }
    }

    private String readErrorText() throws IOException {
        InputStream error = mConnection.getErrorStream();
        if (error == null) {
            return mConnection.getResponseMessage();
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = error.read(buffer)) != -1) {
                text.write(buffer, 0, count);
            }
        } finally {
            error.close();
        }
        // An empty error body falls back to the status line's reason phrase, for example "Not
        // Found".
        return text.size() > 0 ? text.toString("UTF-8") : mConnection.getResponseMessage();
    }

    private SSLSocketFactory getSocketFactory() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (mSocketFactory == null) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Built once and cached, so every connection this object opens shares the same
            // SSLContext and trust manager.
            sslContext.init(null, new TrustManager[]{new SyncTrustManager(mUrl.getHost(), mSecurityProvider)}, null);
            mSocketFactory = sslContext.getSocketFactory();
        }
        return mSocketFactory;
    }
}
