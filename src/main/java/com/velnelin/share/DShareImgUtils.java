/*
 * Saves a bitmap into the shared pictures collection, titled IMG_ plus the current time in
 * milliseconds, with no description.
 */
package com.velnelin.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class DShareImgUtils {

    /**
     * Inserts the bitmap among the media store's pictures as a JPEG. Returns the new row's content
     * URI string, or null when the insert fails.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), null);
    }
}
