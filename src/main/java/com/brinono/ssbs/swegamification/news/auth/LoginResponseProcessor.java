/*
 * Turns the auth HTTP reply into a callback: the body is parsed by Gson into a LoginModel and
 * passed to onLoginSuccess. Network failures and any exception during parsing go to
 * onLoginFailure.
 */
package com.brinono.ssbs.swegamification.news.auth;

import com.google.gson.Gson;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.http.ResponseProcessor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class LoginResponseProcessor implements ResponseProcessor {

    private static final String TAG = "LoginResponseProcessor";
    private OnRequestComplete mOnRequestComplete;


    public LoginResponseProcessor(OnRequestComplete onRequestComplete) {
        mOnRequestComplete = onRequestComplete;
    }

    @Override
    public void processResponse(Response response) {
        // Catches everything, so a missing body or malformed JSON is reported as a login failure.
        try {
            String jsonResponse = response.body().string();
            Log.d(TAG, "processResponse " + jsonResponse);
            LoginModel loginModel = new Gson().fromJson(jsonResponse, LoginModel.class);
            // Because this call sits inside the try, exceptions thrown synchronously by the
            // success handler are also reported through onLoginFailure.
            mOnRequestComplete.onLoginSuccess(loginModel);
        } catch (Exception e) {
            mOnRequestComplete.onLoginFailure(e);
        }
    }

    @Override
    public void processFailure(Call call, IOException e) {
        mOnRequestComplete.onLoginFailure(e);
    }

    public interface OnRequestComplete {
        void onLoginSuccess(LoginModel loginModel);

        void onLoginFailure(Exception e);
    }
}
