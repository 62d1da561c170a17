// Stand-in for Microsoft ADAL (com.microsoft.aad.adal): the tokens of a successful sign-in.
package com.microsoft.aad.adal;

public class AuthenticationResult {

    /**
     * Only Succeeded exists in this stub; ADAL's AuthenticationStatus also has Cancelled and
     * Failed.
     */
    public enum AuthenticationStatus {
        Succeeded
    }

    private final String mAccessToken;
    private final String mRefreshToken;
    private final String mIdToken;
    private final UserInfo mUserInfo;

    AuthenticationResult(String accessToken, String refreshToken, String idToken, UserInfo userInfo) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mIdToken = idToken;
        mUserInfo = userInfo;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public AuthenticationStatus getStatus() {
        return AuthenticationStatus.Succeeded;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }
}
