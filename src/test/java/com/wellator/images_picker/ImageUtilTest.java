/*
 * Checks ImageUtil's watermark helpers on real pixels: native graphics mode draws into bitmaps for
 * real, and the xhdpi qualifier sets density 2, so the 5 dp paddings become 10 px. A red 100x80
 * source gets a blue 10x10 mark, and assertMarkAt probes the mark's corners and the red pixels
 * just past each edge.
 */
package com.wellator.images_picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class ImageUtilTest {
    private static Bitmap filled(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid opaque fill, so any pixel read tells which image it came from.
        b.eraseColor(color);
        return b;
    }

    /** 5 dp at density 2 is 10 px: the 10x10 mark covers [left, left+10) x [10, 20). */
    private static void assertMarkAt(Bitmap out, int left) {
        // The output keeps the source's 100x80 size.
        assertEquals(100, out.getWidth());
        assertEquals(80, out.getHeight());
        assertEquals(Color.BLUE, out.getPixel(left, 10));
        assertEquals(Color.BLUE, out.getPixel(left + 9, 19));
        assertEquals(Color.RED, out.getPixel(left - 1, 10));
        assertEquals(Color.RED, out.getPixel(left + 10, 10));
        assertEquals(Color.RED, out.getPixel(left, 9));
        assertEquals(Color.RED, out.getPixel(left, 20));
    }

    @Test
    public void watermarkDrawnAtPaddingFromLeftOrRight() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap src = filled(100, 80, Color.RED);
        Bitmap mark = filled(10, 10, Color.BLUE);

        // Left-top: the mark starts at the 10 px padding.
        assertMarkAt(ImageUtil.createWaterMaskLeftTop(context, src, mark, 5, 5), 10);
        // Right-top: the mark starts at 100 - 10 (mark width) - 10 (padding) = 80.
        assertMarkAt(ImageUtil.createWaterMaskRightTop(context, src, mark, 5, 5), 80);
        // The source is still red where the mark was drawn, so the helpers return a new bitmap and
        // leave their input as it was.
        assertEquals(Color.RED, src.getPixel(10, 10));
        // A null source yields null and no bitmap.
        assertNull(ImageUtil.createWaterMaskLeftTop(context, null, mark, 5, 5));
    }
}
