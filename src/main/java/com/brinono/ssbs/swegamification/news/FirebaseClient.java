/*
 * Configures the default Firebase app from a DbConfig and wraps the auth, realtime database and
 * storage calls the news module needs. The constructor must run before any other method, because
 * it initializes the default FirebaseApp that every FirebaseAuth, FirebaseDatabase and
 * FirebaseStorage instance lookup here depends on. The database instance is cached in a field,
 * while auth and storage are looked up again on each call.
 */
package com.brinono.ssbs.swegamification.news;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brinono.ssbs.swegamification.news.config.DbConfig;

public class FirebaseClient {
    private FirebaseDatabase firebaseDatabase;

    public FirebaseClient(Context context, DbConfig dbConfig) {
        FirebaseOptions options
                = new FirebaseOptions.Builder()
                .setApiKey(dbConfig.getApiKey())
                .setApplicationId(dbConfig.getApplicationId())
                .setDatabaseUrl(dbConfig.getDatabaseUrl())
                .setStorageBucket(dbConfig.getStorageUrl())
                .build();

        // Initializing the default app a second time throws, so only one instance of this class
        // should ever be built per process.
        FirebaseApp.initializeApp(context, options);

        firebaseDatabase = FirebaseDatabase.getInstance();
        // Firebase accepts the persistence flag only before any other use of the database
        // instance, so it is set right after getInstance.
        setPersistenceEnabled(true);
    }

    public void signInWithToken(String token, OnCompleteListener<AuthResult> listener) {
        Task<AuthResult> taskAuthResult = FirebaseAuth.getInstance().signInWithCustomToken(token);
        // The listener is optional; with null, sign-in still proceeds but no one is told the
        // outcome.
        if (listener != null) {
            taskAuthResult.addOnCompleteListener(listener);
        }
    }

    public void signInWithEmailAndPassword(String email, String password, OnCompleteListener<AuthResult> listener) {
        Task<AuthResult> taskAuthResult = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        if (listener != null) {
            taskAuthResult.addOnCompleteListener(listener);
        }
    }

    /**
     * Only checks that a signed-in user exists; token expiry is not examined.
     */
    public boolean hasValidAuthToken() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public String getUserUid() {
        // Stays null when nobody is signed in.
        String uId = null;
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            uId = firebaseUser.getUid();
        }
        return uId;
    }

    /**
     * After the database has been used, the SDK throws on this call instead of changing the
     * setting.
     */
    public void setPersistenceEnabled(boolean isEnable) {
        firebaseDatabase.setPersistenceEnabled(isEnable);
    }

    public DatabaseReference getDatabaseRef() {
        return firebaseDatabase.getReference();
    }

    public StorageReference getStorageRef() {
        return FirebaseStorage.getInstance().getReference();
    }

    public void logout() {
        FirebaseAuth.getInstance().signOut();
    }


}
