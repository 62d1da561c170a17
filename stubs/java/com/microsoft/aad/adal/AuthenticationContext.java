// Stand-in for Microsoft ADAL (com.microsoft.aad.adal): signs in, without UI or network, the
// account named by the System property "stubs.adal.account". Its tokens are JWTs (HS256, keyed by
// the client id) whose "upn" and "unique_name" claims name the account. With no account set, the
// interactive sign-in fails as cancelled and the silent one as needing a prompt.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthenticationContext {

    private static final String ACCOUNT_PROPERTY = "stubs.adal.account";
    private static final int TOKEN_LIFETIME_SECONDS = 3600;

    private final String mAuthority;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AuthenticationContext(Context appContext, String authority, boolean validateAuthority) {
        mAuthority = authority;
    }

    /**
     * Interactive sign-in of the configured account; with none, ends as if the user cancelled.
     */
    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
            PromptBehavior prompt, AuthenticationCallback<AuthenticationResult> callback) {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        if (TextUtils.isEmpty(account)) {
            deliver(callback, null, new AuthenticationException(ADALError.AUTH_FAILED_CANCELLED,
                    "No account to sign in with"));
        } else {
            deliver(callback, signIn(account, resource, clientId), null);
        }
    }

    /**
     * Silent sign-in: only the configured account has tokens to hand out without a prompt.
     */
    public void acquireTokenSilentAsync(String resource, String clientId, String userId,
            AuthenticationCallback<AuthenticationResult> callback) {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        if (TextUtils.isEmpty(account) || !account.equalsIgnoreCase(userId)) {
            deliver(callback, null, new AuthenticationException(
                    ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED, "No token for " + userId + " without a prompt"));
        } else {
            deliver(callback, signIn(account, resource, clientId), null);
        }
    }

    /**
     * The interactive sign-in shows no activity here, so there is no result to take over.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void deliver(final AuthenticationCallback<AuthenticationResult> callback,
            final AuthenticationResult result, final Exception error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private AuthenticationResult signIn(String account, String resource, String clientId) {
        return new AuthenticationResult(token(account, resource, clientId), UUID.randomUUID().toString(),
                token(account, clientId, clientId), new UserInfo(account));
    }

    private String token(String account, String audience, String clientId) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject payload = new JSONObject()
                    .put("iss", mAuthority)
                    .put("aud", audience)
                    .put("upn", account)
                    .put("unique_name", account)
                    .put("iat", now)
                    .put("exp", now + TOKEN_LIFETIME_SECONDS);
            String unsigned = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(clientId.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return unsigned + "." + base64Url(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot make a token", e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
