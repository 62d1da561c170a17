// Stand-in for Firebase (com.google.firebase.FirebaseApp): holds the default app, its context and
// options, which FirebaseAuth, FirebaseDatabase and FirebaseStorage stand-ins use.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefaultApp;

    private final Context mContext;
    private final FirebaseOptions mOptions;

    private FirebaseApp(Context context, FirebaseOptions options) {
        mContext = context;
        mOptions = options;
    }

    /**
     * Registers the default app; like Firebase, a second default app is refused.
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (sDefaultApp != null) {
            throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
        }
        sDefaultApp = new FirebaseApp(context, options);
        return sDefaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Make sure to call FirebaseApp.initializeApp(Context, FirebaseOptions) first.");
        }
        return sDefaultApp;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public FirebaseOptions getOptions() {
        return mOptions;
    }
}
