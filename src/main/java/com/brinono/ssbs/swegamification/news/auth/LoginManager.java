/*
 * Runs the login chain and broadcasts its status to registered listeners. authorize sends an HTTP
 * GET carrying the identity; LoginResponseProcessor turns the reply into a LoginModel and calls
 * back onLoginSuccess. That callback signs in to Firebase with the returned custom token. Once
 * sign-in completes, the user's public id is read from the database. The chain ends in IDLE with
 * mPublicId set, or in ERROR. isAuthorized combines the Firebase session with that public id.
 */
package com.brinono.ssbs.swegamification.news.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.FirebaseClient;
import com.brinono.ssbs.swegamification.news.config.Config;
import com.brinono.ssbs.swegamification.news.http.HttpClient;
import com.brinono.ssbs.swegamification.news.http.HttpClientImpl;
import com.brinono.ssbs.swegamification.news.http.OkHttpClientWrapper;
import com.brinono.ssbs.swegamification.news.http.Params;
import com.brinono.ssbs.swegamification.news.http.exceptions.SecurityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginManager implements LoginResponseProcessor.OnRequestComplete {

    private static final String TAG = "LoginManager";
    private static final String QUERY_PARAM_AUTH_UID = "uid";
    private static final String FB_KEY_USER_IDS_MAP = "usersIdsMap";
    private static final String FB_KEY_USER_PUBLIC_ID = "publicId";

    /**
     * Written from the HTTP and Firebase callbacks and read through getStatus; volatile makes each
     * write visible across threads.
     */
    private volatile int mCurrentStatus;
    private final HttpClient mHttpClient;
    private Config mConfig;
    private FirebaseClient mFirebaseClient;

    private String mPublicId;
    /**
     * A synchronized list whose iteration still needs the explicit lock taken in
     * notifyStatusChange.
     */
    private final List<LoginStatusListener> mStatusListeners;

    public LoginManager(FirebaseClient firebaseClient, Config config) {
        this.mCurrentStatus = LoginStatus.STATUS_IDLE;
        this.mConfig = config;
        this.mFirebaseClient = firebaseClient;
        mHttpClient = new HttpClientImpl(new OkHttpClientWrapper());

        mStatusListeners = Collections.synchronizedList(new ArrayList<>());
    }

    public void setConfig(Config config) {
        mConfig = config;
    }

    @LoginStatus.Status
    public int getStatus() {
        return mCurrentStatus;
    }

    public void addStatusListener(LoginStatusListener listener) {
        synchronized (mStatusListeners) {
            mStatusListeners.add(listener);
        }
    }

    public void removeStatusListener(LoginStatusListener listener) {
        synchronized (mStatusListeners) {
            mStatusListeners.remove(listener);
        }
    }

    /**
     * Runs under the list lock, so a listener must not add or remove listeners from inside its
     * callback: the same thread re-enters the lock, and changing the list while it is being
     * iterated throws ConcurrentModificationException.
     */
    private void notifyStatusChange() {
        synchronized (mStatusListeners) {
            for (LoginStatusListener listener : mStatusListeners) {
                if (listener != null) {
                    listener.onLoginStatusChange(mCurrentStatus);
                }
            }
        }
    }

    public void authorize() {
        Params params = new Params();
        params.setHost(mConfig.getAuthAPILink());
        // The identity is sent lowercased as the uid query parameter, e.g. "User42" becomes
        // uid=user42.
        params.addQueryParams(QUERY_PARAM_AUTH_UID, mConfig.getIdentity().toLowerCase());
        Log.d(TAG, "Authorize with params " + mConfig.getAuthAPILink() + " " + (mConfig.getIdentity() != null ? mConfig.getIdentity().toLowerCase() : "emptyId"));
        LoginResponseProcessor processor = new LoginResponseProcessor(this);
        try {
            // IN_PROGRESS is broadcast before the request, so listeners see it even when doGet
            // fails immediately; failures that happen later arrive through onLoginFailure instead.
            mCurrentStatus = LoginStatus.STATUS_IN_PROGRESS;
            notifyStatusChange();
            mHttpClient.doGet(params, processor);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.d(TAG, "Failed to authorize - " + e.getMessage());
            Log.e(TAG, "Failed to authorize", e);
            // Here the status stays ERROR, unlike onLoginFailure, which resets it to IDLE.
            mCurrentStatus = LoginStatus.STATUS_ERROR;
            notifyStatusChange();
        }
    }

    /**
     * Both steps must have succeeded: a Firebase user exists and the public id has been fetched;
     * logout clears the latter.
     */
    public boolean isAuthorized() {
        return mFirebaseClient.hasValidAuthToken() && getPublicId() != null;
    }

    @Override
    public void onLoginSuccess(LoginModel loginModel) {
        signInWithToken(loginModel);
    }

    @Override
    public void onLoginFailure(Exception e) {
        Log.e(TAG, "Failed to login - " + (e == null ? " empty " : e.getMessage()));
        Log.e(TAG, "Failed to login", e);
        mCurrentStatus = LoginStatus.STATUS_ERROR;
        notifyStatusChange();
        // ERROR is broadcast, then the status is reset to IDLE without telling anyone, so
        // getStatus reads IDLE while listeners last saw ERROR.
        mCurrentStatus = LoginStatus.STATUS_IDLE;
    }

    private void signInWithToken(LoginModel loginModel) {
        // The completion listener fires whether sign-in succeeded or failed; fetchPublicUId tells
        // the two apart by checking for a current user.
        mFirebaseClient.signInWithToken(loginModel.getToken(),
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithToken onComplete: " + task.isComplete());
                        fetchPublicUId();
                    }
                });

    }

    @Nullable
    public String getUserId() {
        return mFirebaseClient.getUserUid();
    }

    private void fetchPublicUId() {
        // After authorize the status is usually already IN_PROGRESS, so nothing is broadcast
        // twice; an earlier ERROR is left in place.
        if (mCurrentStatus == LoginStatus.STATUS_IDLE) {
            mCurrentStatus = LoginStatus.STATUS_IN_PROGRESS;
            notifyStatusChange();
        }

        String userId = getUserId();
        // No uid means the Firebase sign-in did not produce a user, so the database is not
        // queried.
        if (TextUtils.isEmpty(userId)) {
            mCurrentStatus = LoginStatus.STATUS_ERROR;
            notifyStatusChange();
            return;
        }
        // Reads usersIdsMap/<uid>/publicId once, e.g. uid "abc" reads usersIdsMap/abc/publicId;
        // with persistence on, the value may come from the local cache.
        mFirebaseClient.getDatabaseRef()
                .child(FB_KEY_USER_IDS_MAP).child(userId).child(FB_KEY_USER_PUBLIC_ID)
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Log.d(TAG, "onDataChange: " + dataSnapshot);
                                if (dataSnapshot.getValue() != null) {
                                    // The stored value must be a string; any other type makes this
                                    // cast throw.
                                    mPublicId = (String) dataSnapshot.getValue();
                                    // Success is reported as a return to IDLE with mPublicId set,
                                    // not as STATUS_SUCCESS, so listeners should check
                                    // isAuthorized or getPublicId.
                                    mCurrentStatus = LoginStatus.STATUS_IDLE;
                                    notifyStatusChange();
                                } else {
                                    mCurrentStatus = LoginStatus.STATUS_ERROR;
                                    notifyStatusChange();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.d(TAG, "fetchPublicUId onCancelled: " + databaseError);
                                mCurrentStatus = LoginStatus.STATUS_ERROR;
                                notifyStatusChange();
                            }
                        });

    }

    @Nullable
    public String getPublicId() {
        return mPublicId;
    }

    public void logout() {
        // The public id is cleared first so isAuthorized turns false; the status is not changed
        // and no listener is notified.
        mPublicId = null;
        mFirebaseClient.logout();
    }
}
