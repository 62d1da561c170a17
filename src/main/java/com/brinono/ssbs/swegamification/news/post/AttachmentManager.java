package com.brinono.ssbs.swegamification.news.post;

import com.google.firebase.storage.StorageReference;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.base.Result;

import java.util.List;

/**
 * Uploads attachments under the storage folder "News/Photos" of the module's shared storage root.
 */
public class AttachmentManager {

    private StorageReference mFirebaseStorageRef;

    private static final String FB_STORAGE_KEY_NEWS = "News";
    private static final String FB_STORAGE_KEY_PHOTOS = "Photos";

    /**
     * Takes the storage root once at construction, so the module's Firebase client must already be
     * set up.
     */
    public AttachmentManager() {
        mFirebaseStorageRef = NewsModule.getFirebaseClient().getStorageRef();
    }

    /**
     * Each call starts a fresh task; the callback receives download URLs, not the local paths, or
     * null when an upload fails.
     */
    public void uploadFiles(List<Attachment> files, Result<List<String>> uploadCallback) {
        StorageReference refNewsPhoto = mFirebaseStorageRef
                .child(FB_STORAGE_KEY_NEWS)
                .child(FB_STORAGE_KEY_PHOTOS);

        AttachmentUploadTask uploadTask = new AttachmentUploadTask(
                refNewsPhoto, files, uploadCallback);

        uploadTask.upload();
    }

}
