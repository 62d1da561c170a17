// Stand-in for Firebase Storage (com.google.firebase.storage.StorageReference): a file path in the
// bucket folder (see FirebaseStorage); putFile copies a local file there.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File mRoot;
    private final String mPath;

    StorageReference(File root, String path) {
        mRoot = root;
        mPath = path;
    }

    public StorageReference child(String pathString) {
        String path = (mPath + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(mRoot, path);
    }

    /**
     * Takes a file:// Uri. The task succeeds with the stored file's file:// Uri as download URL.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        File target = new File(mRoot, mPath);
        try {
            File folder = target.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot make " + folder);
            }
            Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(target)));
        } catch (IOException e) {
            task.setException(e);
        }
        return task;
    }
}
