/*
 * Holds what a sync session needs: the server host, a security provider, the protocol and APK
 * versions, and an optional token. Every field is set only in the constructors and read through
 * getters afterward.
 */
package com.solroren.swe.swegamification.gametransportmodule.transport;

import com.solroren.swe.swegamification.gametransportmodule.Version;
import com.solroren.swe.swegamification.gametransportmodule.security.ISecurityProvider;

public class SyncParams {
    private String mHost;
    private ISecurityProvider mSecurityProvider;
    private Version mProtocolVersion;
    private Version mApkVersion;
    private String mToken;

    public SyncParams(String host, ISecurityProvider securityProvider, Version protocolVersion, Version apkVersion) {
        // Passes a null token, so getAuthorizationBearerToken then returns null.
        this(host, securityProvider, protocolVersion, apkVersion, null);
    }

    public SyncParams(String host, ISecurityProvider securityProvider, Version protocolVersion, Version apkVersion, String token) {
        mHost = host;
        mSecurityProvider = securityProvider;
        mProtocolVersion = protocolVersion;
        mApkVersion = apkVersion;
        mToken = token;
    }

    public String getHost() {
        return mHost;
    }

    public ISecurityProvider getSecurityProvider() {
        return mSecurityProvider;
    }

    public Version getProtocolVersion() {
        return mProtocolVersion;
    }

    public Version getApkVersion() {
        return mApkVersion;
    }

    /**
     * Value of the Authorization header, or null when no token was given.
     */
    public String getAuthorizationBearerToken() {
        // A token "abc" gives "Bearer abc"; an empty token gives "Bearer " followed by nothing,
        // not null.
        return mToken == null ? null : "Bearer " + mToken;
    }
}
