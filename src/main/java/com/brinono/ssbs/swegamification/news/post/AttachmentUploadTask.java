package com.brinono.ssbs.swegamification.news.post;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.base.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uploads every attachment in parallel and reports the download URLs once all have succeeded, or
 * null once at the first failure.
 */
public class AttachmentUploadTask {

    private static final String TAG = "AttachmentUploadTask";
    private List<Attachment> mAttachments;
    private Result<List<String>> mUploadCallback;
    private List<String> mUploadedFiles;
    private StorageReference mStorageRef;
    private boolean mFailed;

    @SuppressWarnings("WeakerAccess")
    public AttachmentUploadTask(StorageReference storageRef, List<Attachment> attachments, Result<List<String>> uploadCallback) {
        mStorageRef = storageRef;
        mAttachments = attachments;
        mUploadCallback = uploadCallback;
        // Shared by all upload callbacks; filled in completion order, so URLs may not match
        // attachment order.
        mUploadedFiles = new ArrayList<>();
    }

    /**
     * With an empty attachment list no upload starts and the callback is never called.
     */
    public void upload() {
        int index = 0;
        for (Attachment attachment : mAttachments) {

            // Millisecond time prefix keeps names distinct across calls; the per-call index keeps
            // files with the same name in one loop pass on distinct keys.
            long time = new Date().getTime();
            StorageReference uploadRef = mStorageRef.child(time + "_" + index++ + attachment.getName());

            uploadRef.putFile(Uri.fromFile(new File(attachment.getPath())))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            String filePath = taskSnapshot.getDownloadUrl().toString();
                            mUploadedFiles.add(filePath);
                            // Each success re-checks the count; the callback fires only when every
                            // attachment has succeeded.
                            checkUploadState();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Log.e(TAG, "onFailure: " + exception);
                            reportFailure();
                        }
                    });

        }
    }

    /**
     * Synchronized so that two completions checking the count at once cannot both miss or both
     * pass the final count.
     */
    private synchronized void checkUploadState() {
        if (mAttachments.size() == mUploadedFiles.size()) {
            mUploadCallback.onResult(mUploadedFiles);
        }
    }

    /**
     * A failed file keeps the count below the total, so the success callback cannot follow; later
     * failures are not reported again.
     */
    private synchronized void reportFailure() {
        if (!mFailed) {
            mFailed = true;
            mUploadCallback.onResult(null);
        }
    }
}
