// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage): the default app's
// bucket as a folder of this machine: <firebase.storage.dir system property, else the app's files
// dir + /firebase-storage>/<bucket name>.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage sInstance;

    private final File mRoot;

    private FirebaseStorage(File root) {
        mRoot = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null) {
            String folder = System.getProperty("firebase.storage.dir");
            File base = folder != null ? new File(folder)
                    : new File(app.getApplicationContext().getFilesDir(), "firebase-storage");
            String bucket = String.valueOf(app.getOptions().getStorageBucket()).replaceFirst("^gs://", "");
            sInstance = new FirebaseStorage(new File(base, bucket));
        }
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference(mRoot, "");
    }
}
