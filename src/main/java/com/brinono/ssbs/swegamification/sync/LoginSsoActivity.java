/*
 * Runs single sign-on through an ADAL AuthenticationContext whose authority comes from the
 * SSO_ADDRESS extra, and returns the outcome to the starting activity. onCreate tries a silent
 * token request when a user id is stored in default shared preferences; otherwise it posts an
 * interactive request to a main-looper Handler. The silent callback falls back to interactive
 * sign-in for several errors. A static AtomicBoolean lets only one interactive request start until
 * an interactive callback clears it. Each finishing path sets RESULT_OK and puts a status string
 * under REQUEST_SSO_STATUS; success also carries the upn, the access token and the refresh token.
 */
package com.brinono.ssbs.swegamification.sync;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;
import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationException;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.PromptBehavior;
import com.brinono.ssbs.swegamification.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginSsoActivity extends AppCompatActivity
{
    /**
     * Not final: onCreate overwrites it with the SSO_ADDRESS extra before building the
     * AuthenticationContext, and being static the value stays for later instances in the process.
     */
    static private  String AUTHORITY = "https://adfs.example/adfs";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String RESOURCE_ID = "https://sync.example/GameMobileSync/";
    /**
     * Claim names read from the access token to find the user principal name; unique_name is the
     * fallback when upn yields no string.
     */
    public static final String JWT_UPN = "upn";
    public static final String JWT_UNIQUE_NAME = "unique_name";
    private static final String MSGRAPH_URL = "https://graph.microsoft.com/v1.0/me";
    private static final String REDIRECT_URI = "http://localhost:4200";

    /**
     * SSO_ADDRESS names the extra read in onCreate; REQUEST_SSO_UPN, TOKEN, REFRESH_TOKEN and
     * STATUS name extras written to the result Intent.
     */
    public static final String SSO_ADDRESS = "ssoAddress";
    public static final String REQUEST_SSO_USERINFO = "name";
    public static final String REQUEST_SSO_UPN = "upn";
    public static final String REQUEST_SSO_TOKEN = "token";
    public static final  String REQUEST_SSO_REFRESH_TOKEN = "refresh token";
    public static final  String REQUEST_SSO_STATUS = "status";

    /**
     * Values stored under REQUEST_SSO_STATUS. Every path that calls finish sets exactly one of
     * them while the result code stays RESULT_OK, so this string alone tells the outcomes apart.
     */
    public static final String REQUEST_SSO_STATUS_NO_NETWORK = "no network";
    public static final String REQUEST_SSO_STATUS_AUTH_FAILED_CANCELLED = "The user cancelled the authorization request";
    public static final String REQUEST_SSO_STATUS_AUTH_INVALID = "authentication Result is invalid";
    public static final String REQUEST_SSO_STATUS_HTTP_ERROR = "http error";
    public static final String REQUEST_SSO_STATUS_SUCCESSFULL = "successfull";

    private static final String TAG = "sso_login";
    /**
     * Shared-preferences key for the displayable id saved after interactive sign-in; a non-empty
     * value makes onCreate try the silent path.
     */
    private static final String USER_ID = "user_id";

    /**
     * Message codes for the Handler. PROMPT_AUTO starts the first interactive attempt and every
     * fallback from the silent path; PROMPT_ALWAYS starts only the retry after
     * AUTH_FAILED_NO_TOKEN.
     */
    private static final int MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO = 1;
    private static final int MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS = 2;



    private AuthenticationContext mAuthContext;
    /* Keeps more than one interactive sign-in from being started at a time */
    private static AtomicBoolean sIntSignInInvoked = new AtomicBoolean();

    /**
     * Bound to the main looper, so posting to it starts acquireToken on the main thread from
     * whatever thread a callback runs on.
     */
    private Handler mAcquireTokenHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The intent is read before the AuthenticationContext is built, because the context takes
        // AUTHORITY at construction; a missing extra leaves AUTHORITY null.
        Intent intent = getIntent();
        AUTHORITY = intent.getStringExtra(SSO_ADDRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_login);

        // The third argument, false, turns off ADAL authority validation.
        mAuthContext = new AuthenticationContext(getApplicationContext(), AUTHORITY, false);

        mAcquireTokenHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(final Message msg)
            {
                // The PROMPT_ALWAYS message runs with PromptBehavior.Always, any other with
                // PromptBehavior.Auto.
                if (LoginSsoActivity.sIntSignInInvoked.compareAndSet(false, true))
                {
                    // Reached only when compareAndSet flipped the flag from false to true; a
                    // message arriving while a request is pending skips this and is dropped, not
                    // queued.
                    PromptBehavior prompt = msg.what == MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS ? PromptBehavior.Always : PromptBehavior.Auto;
                    mAuthContext.acquireToken(getActivity(), RESOURCE_ID, CLIENT_ID, REDIRECT_URI, prompt, getAuthInteractiveCallback());
                }
            }
        };

        // A stored user id means an earlier interactive sign-in succeeded, so a cached token may
        // be refreshed without any UI; with no id stored, sign-in goes straight to interactive.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String userId = sharedPreferences.getString(USER_ID, "");
        if (!TextUtils.isEmpty(userId))
        {
            mAuthContext.acquireTokenSilentAsync(RESOURCE_ID, CLIENT_ID, userId, getAuthSilentCallback());
        }
        else
        {
            // Sent only when no silent attempt is made; the silent callback falls back to
            // interactive sign-in itself.
            mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // ADAL completes the interactive request from the sign-in activity result forwarded here;
        // without this call the callback passed to acquireToken would not run.
        mAuthContext.onActivityResult(requestCode, resultCode, data); // This is callback from ADFS login page
    }

    /**
     * Handles the silent attempt. A valid token finishes with success, while an invalid result or
     * a recoverable error falls back to interactive sign-in through the Handler.
     */
    private AuthenticationCallback<AuthenticationResult> getAuthSilentCallback()
    {
        return new AuthenticationCallback<AuthenticationResult>()
        {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult)
            {
                /* Successfully got a token, return it to the caller */
                String accessToken = "";

                /* Check if result is not null */
                if (authenticationResult != null && !TextUtils.isEmpty(authenticationResult.getAccessToken()) &&
                        authenticationResult.getStatus() == AuthenticationResult.AuthenticationStatus.Succeeded)
                {
                    // Valid means non-null, a non-empty access token and status Succeeded; any
                    // other result goes to the interactive retry below.
                    Log.d(TAG, "Successfully authenticated");

                    Intent result =  new Intent();
                    accessToken = authenticationResult.getAccessToken();
                    // The access token is decoded as a JWT only to read identity claims from its
                    // payload.
                    JWT jwt = new JWT(accessToken);
                    Claim claimUpn = jwt.getClaim(JWT_UPN);
                    Claim claimUniqueName = jwt.getClaim(JWT_UNIQUE_NAME);

                    String upn = claimUpn.asString();
                    if (upn != null)
                    {
                        Log.d(TAG, "upn = upn = " + upn);
                    }
                    else {
                        // Fallback order: the upn string, then unique_name as a string, then
                        // unique_name as an array, where the loop keeps the last element
                        // containing @ because it never breaks. With no match, upn stays null and
                        // is still put on the result.
                        upn = claimUniqueName.asString();
                        if (upn == null) {
                            String[] array = claimUniqueName.asArray(String.class);
                            if (array != null) {
                                for (String item : array) {
                                    if (item.contains("@")) {
                                        upn = item;
                                    }
                                }
                            }
                        }
                        Log.d(TAG, "upn = uniqe name" + upn);
                    }

                    String refreshToken = authenticationResult.getRefreshToken();

                    result.putExtra(REQUEST_SSO_UPN, upn);
                    result.putExtra(REQUEST_SSO_TOKEN, accessToken);
                    result.putExtra(REQUEST_SSO_REFRESH_TOKEN, refreshToken);
                    result.putExtra(REQUEST_SSO_STATUS, REQUEST_SSO_STATUS_SUCCESSFULL);

                    setResult(RESULT_OK, result);
                    finish();
                }
                else
                    {
                    Log.d(TAG, "Silent acquire token Authentication Result is invalid, retrying with interactive");
                    // The silent path never sets the flag, so this request starts unless an
                    // interactive one is already pending.
                    mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO);
                }
            }

            @Override
            public void onError(Exception exc)
            {
                Log.e(TAG, "Authentication failed: " + exc.toString());
                // Only AuthenticationException carries an ADAL code; any other exception type goes
                // straight to interactive sign-in.
                if (exc instanceof AuthenticationException)
                {
                    AuthenticationException authExc = (AuthenticationException) exc;
                    ADALError error = authExc.getCode();
                    /*
                    When an acquireTokenSilent call fails because the refresh needs a prompt,
                    fall back to interactive authentication.
                    */
                    if (error == ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED)
                    {
                        mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO);
                    }
                    else if (error == ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION)
                    {
                        //No network connection.
                        Log.e(TAG, "Device is in doze mode or the app is in standby mode");
                        // Doze or app standby blocks the network, so the activity finishes with
                        // the no-network status instead of prompting.
                        Intent result =  new Intent();
                        result.putExtra(REQUEST_SSO_STATUS, REQUEST_SSO_STATUS_NO_NETWORK);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                    else
                    {
                        // Every other ADAL error ends the activity with the HTTP-error status,
                        // whatever the code.
                        logHttpErrors(authExc);
                    }
                }
                else
                    {
                    mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO);
                }
            }
        };
    }

    /**
     * Logs the service status code and, for codes outside 200 to 300 inclusive, the response
     * headers, then always finishes with REQUEST_SSO_STATUS_HTTP_ERROR. For example, 401 logs
     * headers while 200 logs only the code, and both return the same status. Each header is
     * written as key:values; with the values in List.toString form.
     */
    private void logHttpErrors(@NonNull AuthenticationException exc)
    {
        int httpCode = exc.getServiceStatusCode();
        Log.d(TAG,"HTTP Response code: "+ exc.getServiceStatusCode());
        if (httpCode < 200 || httpCode > 300)
        {
            HashMap<String, List<String>> headers = exc.getHttpResponseHeaders();
            if (headers != null)
            {
                StringBuilder hdrStr = new StringBuilder();
                for (HashMap.Entry<String, List<String>> entry : headers.entrySet())
                {
                    hdrStr.append(entry.getKey())
                            .append(":")
                            .append(entry.getValue().toString())
                            .append("; ");
                }
                Log.e(TAG, "HTTP Response headers: "+ hdrStr.toString());
            }
        }
        Intent result =  new Intent();
        result.putExtra(REQUEST_SSO_STATUS, REQUEST_SSO_STATUS_HTTP_ERROR);
        setResult(RESULT_OK, result);
        finish();
    }

    /* Callback used for the interactive request.
    *  On success the tokens are returned to the caller.
    *  Does not check cache
    */
    private AuthenticationCallback<AuthenticationResult> getAuthInteractiveCallback() {
        return new AuthenticationCallback<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                /* Successfully got a token, return it to the caller */
                String accessToken ="";
                /* Check if result is not null */
                if (authenticationResult != null && !TextUtils.isEmpty(authenticationResult.getAccessToken()) &&
                        authenticationResult.getStatus() == AuthenticationResult.AuthenticationStatus.Succeeded) {
                    Log.d(TAG, "getAuthInteractiveCallback Successfully authenticated");
                    Log.d(TAG, "getAuthInteractiveCallback ID Token received: " + (authenticationResult.getIdToken() != null));
                    /* Store User id in shared preferences, the id will be used in acquireTokenSilent calls */
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Saves the displayable id so the next onCreate takes the silent path; apply
                    // writes asynchronously. Without user info nothing is stored, and any earlier
                    // id remains.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    if (authenticationResult.getUserInfo() != null) {
                        editor.putString(USER_ID, authenticationResult.getUserInfo().getDisplayableId());
                    }
                    editor.apply();

                    /* reset the AuthInteractiveInvoked AtomicBoolean after success */
                    sIntSignInInvoked.set(false);

                    // Clearing the static flag above lets a later instance start interactive
                    // sign-in again. Claim extraction below repeats the silent path's fallback
                    // order.
                    Intent result =  new Intent();
                    accessToken = authenticationResult.getAccessToken();
                    JWT jwt = new JWT(accessToken);
                    Claim claimUpn = jwt.getClaim(JWT_UPN);
                    Claim claimUniqueName = jwt.getClaim(JWT_UNIQUE_NAME);

                    String upn = claimUpn.asString();
                    if (upn != null)
                    {
                        Log.d(TAG, "upn = upn = " + upn);
                    }
                    else {
                        upn = claimUniqueName.asString();
                        if (upn == null) {
                            String[] array = claimUniqueName.asArray(String.class);
                            if (array != null) {
                                for (String item : array) {
                                    if (item.contains("@")) {
                                        upn = item;
                                    }
                                }
                            }
                        }
                        Log.d(TAG, "upn = uniqe name" + upn);
                    }

                    String refreshToken = authenticationResult.getRefreshToken();

                    result.putExtra(REQUEST_SSO_UPN, upn);
                    result.putExtra(REQUEST_SSO_TOKEN, accessToken);
                    result.putExtra(REQUEST_SSO_REFRESH_TOKEN, refreshToken);
                    result.putExtra(REQUEST_SSO_STATUS, REQUEST_SSO_STATUS_SUCCESSFULL);

                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    // An invalid interactive result ends here rather than retrying, unlike the
                    // silent path.
                    Log.e(TAG, "getAuthInteractiveCallback Authentication Result is invalid");

                    Intent result =  new Intent();
                    result.putExtra(REQUEST_SSO_STATUS, REQUEST_SSO_STATUS_AUTH_INVALID);

                    setResult(RESULT_OK, result);
                    finish();
                }
            }

            // Paths not handled above end by setting REQUEST_SSO_STATUS_AUTH_INVALID and
            // finishing.
            @Override
            public void onError(Exception exc) {
                Log.e(TAG, "Authentication failed: " + exc.toString());
                // Cleared first so that the AUTH_FAILED_NO_TOKEN retry below can pass
                // compareAndSet in the Handler.
                sIntSignInInvoked.set(false);
                if (exc instanceof AuthenticationException) {
                    ADALError error = ((AuthenticationException) exc).getCode();
                    if (error == ADALError.AUTH_FAILED_CANCELLED) {
                        Log.e(TAG, "The user cancelled the authorization request");
                        Intent result =  new Intent();
                        result.putExtra(REQUEST_SSO_STATUS, REQUEST_SSO_STATUS_AUTH_FAILED_CANCELLED);

                        setResult(RESULT_OK, result);
                        finish();
                        return;
                    } else if (error == ADALError.AUTH_FAILED_NO_TOKEN) {
                        // Retry the interactive flow
                        mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS);
                        return;
                    }
                    else if (error == ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION)
                    {
                        //No network connection.
                        Log.e(TAG, "Device is in doze mode or the app is in standby mode");
                        Intent result =  new Intent();
                        result.putExtra(REQUEST_SSO_STATUS, REQUEST_SSO_STATUS_NO_NETWORK);
                        setResult(RESULT_OK, result);
                        finish();
                        return;
                    }
                }

                Intent result =  new Intent();
                result.putExtra(REQUEST_SSO_STATUS, REQUEST_SSO_STATUS_AUTH_INVALID);

                setResult(RESULT_OK, result);
                finish();
            }
        };
    }

    /**
     * Lets the anonymous Handler pass this activity to acquireToken, since inside the Handler this
     * means the Handler.
     */
    public Activity getActivity() {
        return this;
    }
}
