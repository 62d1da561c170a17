/*
 * Queries the identity endpoint under the host's auth path to turn credentials or an email into a
 * user id, or to get the SSO address. The constructor builds one connection and attaches the
 * protocol version, the security provider's id, the APK version and, when present, a bearer token.
 * Each query writes a method name and its arguments as a sequence of strings through sendData,
 * then reads one string from the reply. Every query closes the connection in its finally block,
 * whether it succeeded or threw.
 */
package com.solroren.swe.swegamification.gametransportmodule.transport;

import com.solroren.swe.swegamification.gametransportmodule.data.BinaryReader;
import com.solroren.swe.swegamification.gametransportmodule.data.BinaryWriter;
import com.solroren.swe.swegamification.logging.Log;
import com.solroren.swe.swegamification.logging.LogWrapper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class HTTPGameIdentity implements GameIdentity {
    private static final String TAG = HTTPGameIdentity.class.getSimpleName();
    private static final String PREF_LOGIN_PASSWORD = "auth";
    private static final String PREF_EMAIL = "email";
    private static final String GET_USERID_BY_PASSWORD = "getUseridByPassword";
    private static final String GET_USERID_BY_EMAIL = "getUseridByEmail";
    private static final String GET_SSO_ADDRESS = "getSsoAddress";
    private static final String PREF_SSO = "sso";
    private SyncParams mParams;
    private HttpConnection mConnection;

    /**
     * A default LogWrapper is installed only when no log node exists, so an existing node is kept.
     */
    HTTPGameIdentity(SyncParams params) throws Exception {
        if (Log.getLogNode() == null) {
            Log.setLogNode(new LogWrapper());
        }
        mParams = params;
        // The identity service sits under the host's auth path; getIdentityHost handles the
        // joining slash.
        String host = getIdentityHost(mParams.getHost());
        mConnection = new HttpConnection(host, mParams.getSecurityProvider());
        addParams();
        Log.i(TAG, "connection to: " + host);
        Log.i(TAG, "protocol version: " + mParams.getProtocolVersion().toString());
        Log.i(TAG, "apk version: " + mParams.getApkVersion().toString());
    }

    /**
     * Sends the method name, the login and the password in that order, then reads the id as one
     * string from the reply. The reader and the connection are closed even when writing or reading
     * fails, so the exception reaches the caller after cleanup.
     */
    @Override
    public String getIdentity(String userLogin, String userPassword) throws Exception {
        BinaryReader reader = null;
        String id;
        try {
            ArrayList<String> identityData = new ArrayList<>(2);
            identityData.add(GET_USERID_BY_PASSWORD);
            identityData.add(userLogin);
            identityData.add(userPassword);
            sendData(identityData);
            Log.i(TAG, "send request");
            // The reply is read only after sendData has flushed the whole request.
            reader = new BinaryReader(mConnection.getInputStream(), true);
            Log.i(TAG, "get respond");
            id = reader.readString();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (mConnection != null) {
                mConnection.close();
            }
        }
        Log.i(TAG, "end work");
        return id;
    }

    /**
     * Same exchange as the login variant, with the email as the only argument after the method
     * name.
     */
    @Override
    public String getIdentity(String email) throws Exception {
        BinaryReader reader = null;
        String id;
        try {
            ArrayList<String> identityData = new ArrayList<>(2);
            identityData.add(GET_USERID_BY_EMAIL);
            identityData.add(email);
            sendData(identityData);
            Log.i(TAG, "send request");
            reader = new BinaryReader(mConnection.getInputStream(), true);
            Log.i(TAG, "get respond");
            id = reader.readString();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (mConnection != null) {
                mConnection.close();
            }
        }
        Log.i(TAG, "end work");
        return id;
    }

    /**
     * Sends only the method name; the single string in the reply is the SSO address.
     */
    @Override
    public String getSsoAddress() throws Exception {
        BinaryReader reader = null;
        String ssoAddress;
        try {
            ArrayList<String> identityData = new ArrayList<>(2);
            identityData.add(GET_SSO_ADDRESS);
            sendData(identityData);
            Log.i(TAG, "send request");
            reader = new BinaryReader(mConnection.getInputStream(), true);
            Log.i(TAG, "get respond");
            ssoAddress = reader.readString();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (mConnection != null) {
                mConnection.close();
            }
        }
        Log.i(TAG, "end work");
        return ssoAddress;
    }

    /**
     * Unlike HTTPSync.addParams, this also sends the Authorization value, and only when the params
     * supply a non-null bearer token.
     */
    private void addParams() throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        mConnection.addParams(HTTPSync.HEADER_PROTOCOL_VERSION, mParams.getProtocolVersion().toString());
        mConnection.addParams(HTTPSync.HEADER_ID, mParams.getSecurityProvider().getId());
        mConnection.addParams(HTTPSync.HEADER_APK_VERSION, mParams.getApkVersion().toString());
        String authorization = mParams.getAuthorizationBearerToken();
        if (authorization != null) {
            mConnection.addParams(HTTPSync.HEADER_AUTHORIZATION, authorization);
        }
    }

    /**
     * Writes the strings in list order, so the method name is always first and its arguments
     * follow. The writer is flushed before closing and is closed even if a write throws.
     */
    private void sendData(ArrayList<String> dataToSend) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        BinaryWriter writer = null;
        try {
            writer = new BinaryWriter(mConnection.getOutputStream(), true);
            for (String s :
                    dataToSend) {
                writer.writeString(s);
            }
            writer.flush();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Appends auth without doubling the slash: a host of base becomes base/auth, and base/ also
     * becomes base/auth.
     */
    private String getIdentityHost(String host) {
        if (host.endsWith("/")) {
            return host + "auth";
        }
        return host + "/auth";
    }

}
