// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): the sign-in service of the
// default app. signInWithCustomToken signs in the uid the token names and keeps that user current
// until signOut. The token is either a JWT, whose payload claim "uid" (else "sub") is the uid, as
// in a Firebase custom token, or else any non-empty string, which is itself the uid. Tokens are
// not verified. The session lives in this process only.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;

    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp.getInstance();
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        Task<AuthResult> task = new Task<>();
        String uid = uidOf(token);
        if (TextUtils.isEmpty(uid)) {
            task.setException(new IllegalArgumentException("The custom token names no uid"));
        } else {
            synchronized (this) {
                mCurrentUser = new FirebaseUser(uid);
            }
            task.setResult(new AuthResult() {
            });
        }
        return task;
    }

    /**
     * This stand-in holds no password accounts, so the sign-in always fails.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Task<AuthResult> task = new Task<>();
        task.setException(new UnsupportedOperationException("No password accounts: sign in with a custom token"));
        return task;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }

    private static String uidOf(String token) {
        if (token == null || token.split("\\.", -1).length != 3) {
            return token;
        }
        try {
            JWT jwt = new JWT(token);
            String uid = jwt.getClaim("uid").asString();
            return uid != null ? uid : jwt.getSubject();
        } catch (RuntimeException notAJwt) {
            return token;
        }
    }
}
