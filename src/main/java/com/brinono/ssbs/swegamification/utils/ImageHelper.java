package com.brinono.ssbs.swegamification.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Picking an image from the gallery or taking it with the camera.
 */
public class ImageHelper {

    private static final String FILE_PROVIDER_AUTHORITY = "com.brinono.ssbs.swegamification.fileprovider";

    /**
     * A chooser between the gallery and the camera; the camera writes its picture into
     * cameraOutput.
     */
    public static Intent getPickImageChooserIntent(Context context, File cameraOutput) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, cameraOutput));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(galleryIntent, null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        return chooserIntent;
    }

    /**
     * The picked image: cameraOutput when the camera took it, otherwise the gallery's uri.
     */
    public static Uri getPickImageResultUri(Activity activity, Intent data, File cameraOutput) {
        return hasCameraAction(data) ? Uri.fromFile(cameraOutput) : data.getData();
    }

    /**
     * The camera answers without a uri of its own; the gallery answers with one.
     */
    public static boolean hasCameraAction(Intent data) {
        return data == null || data.getData() == null
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
    }
}
