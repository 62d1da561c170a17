package com.brinono.ssbs.swegamification.news.auth;

/**
 * JSON body of the auth endpoint, filled by Gson; it carries the Firebase custom token.
 */
public class LoginModel {

    private String token;

    public String getToken() {
        return token;
    }
}
