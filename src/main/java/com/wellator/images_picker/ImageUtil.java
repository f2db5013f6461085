/*
 * Puts a watermark bitmap on a copy of a source bitmap at the top-left or top-right corner, with
 * padding given in dp and converted to pixels by DensityUtil.dip2px. Both public helpers only work
 * out the watermark's top-left pixel position and then delegate to createWaterMaskBitmap.
 */
package com.wellator.images_picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.luck.picture.lib.utils.DensityUtil;

public class ImageUtil {
    /**
     * water mark left top
     */
    public static Bitmap createWaterMaskLeftTop(Context context, Bitmap src,
                                                Bitmap watermark, int paddingLeft, int paddingTop) {
        return createWaterMaskBitmap(src, watermark, DensityUtil.dip2px(context, paddingLeft), DensityUtil.dip2px(context, paddingTop));
    }

    /**
     * water mark right top
     */
    public static Bitmap createWaterMaskRightTop(Context context, Bitmap src,
                                                 Bitmap watermark, int paddingRight, int paddingTop) {
        // Example: for a src 1000 px wide, a watermark 200 px wide and 10 dp padding at density 2
        // (20 px), left = 1000 - 200 - 20 = 780.
        int left = src.getWidth() - watermark.getWidth() - DensityUtil.dip2px(context, paddingRight);
        return createWaterMaskBitmap(src, watermark, left, DensityUtil.dip2px(context, paddingTop));
    }

    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark,
                                                int paddingLeft, int paddingTop) {
        // A null src returns null. Otherwise a new ARGB_8888 bitmap of src's size gets src at the
        // origin and then the watermark on top, so src itself is not changed.
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        //create new bitmap
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        //draw src into
        cv.drawBitmap(src, 0, 0, null);// left top
        //draw watermark into
        cv.drawBitmap(watermark, paddingLeft, paddingTop, null);
        //save all layer
        cv.save();
        //store
        cv.restore();

        return newb;
    }

}
