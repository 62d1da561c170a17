/*
 * Decodes an image file into a full-colour ARGB_8888 bitmap; BitmapFactory returns null when the
 * file cannot be decoded.
 */
package com.brinono.ssbs.swegamification.news.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    public static Bitmap getBitmapFromPath(String imagePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(imagePath, options);
    }
}
