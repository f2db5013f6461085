/*
 * Robolectric tests for DefinedActivity, run with native graphics so that real bitmaps can be
 * drawn, compressed and decoded. The qr helper renders a ZXing QR matrix into a 200x200 bitmap,
 * and blank gives a white one. These bitmaps are either fed straight to the camera view's frame
 * callback or written as PNG files and returned as a picked photo. assertScanned checks the
 * success path: the activity finishes with RESULT_OK and an HmsScan extra holding the text. The
 * last test covers the flash button's drawables and the back button's cancel.
 */
package com.meldedex.flutter_hms_scan_kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DefinedActivityTest.RealGetBitmap.class)
public class DefinedActivityTest {
    /** Robolectric's MediaStore shadow gives a blank 100x100 bitmap for any Uri; this runs the framework's own getBitmap, which reads the Uri's content. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // @Direct makes the reflector call the real framework method past this shadow, so the
            // call does not recurse.
            return reflector(Media.class).getBitmap(cr, url);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver cr, Uri url);
        }
    }

    private static Bitmap qr(String text) throws Exception {
        // The matrix is encoded at the bitmap's own 200x200 size, so each cell gives exactly one
        // pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // A set cell is a dark module; get takes x first.
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    private static Bitmap blank() {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // White everywhere, so decoding finds no code.
        b.eraseColor(Color.WHITE);
        return b;
    }

    private static void assertScanned(Activity activity, String text) {
        ShadowActivity sa = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        // The scan is read under the activity's own extra key and compared by its original decoded
        // text.
        HmsScan scan = sa.getResultIntent().getParcelableExtra(DefinedActivity.SCAN_RESULT);
        assertEquals(text, scan.getOriginalValue());
    }

    @Test
    public void cameraFrameWithCodeFinishesWithScan() throws Exception {
        DefinedActivity activity = Robolectric.buildActivity(DefinedActivity.class).setup().get();
        FrameLayout rim = activity.findViewById(R.id.rim);
        // The camera view is taken to be the last child of the rim layout.
        RemoteView camera = (RemoteView) rim.getChildAt(rim.getChildCount() - 1);

        // A frame without a code leaves the screen open; only the later frame with a code finishes
        // it.
        camera.onCameraFrame(blank());
        assertFalse(activity.isFinishing());

        camera.onCameraFrame(qr("https://example.com/pay?id=42"));
        assertScanned(activity, "https://example.com/pay?id=42");
    }

    @Test
    public void pickedPhotoIsDecoded() throws Exception {
        DefinedActivity activity = Robolectric.buildActivity(DefinedActivity.class).setup().get();
        ShadowActivity sa = shadowOf(activity);
        View pick = activity.findViewById(R.id.img_btn);

        pick.performClick();
        Intent picker = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // A cancelled pick must leave the activity open.
        sa.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        pick.performClick();
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(png(activity, blank(), "blank.png")));
        assertFalse(activity.isFinishing());

        pick.performClick();
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(png(activity, qr("photo code"), "code.png")));
        assertScanned(activity, "photo code");
    }

    private static Uri png(Activity activity, Bitmap bitmap, String name) throws Exception {
        // Saved in the cache dir and passed as a file Uri, which the real getBitmap can read.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every module survives exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void flashTogglesAndBackFinishesWithoutResult() {
        // Set before the activity is built, so the screen starts on a device with a flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        DefinedActivity activity = Robolectric.buildActivity(DefinedActivity.class).setup().get();
        ImageView flash = activity.findViewById(R.id.flush_btn);
        assertEquals(View.VISIBLE, flash.getVisibility());

        flash.performClick();
        // getCreatedFromResId names the drawable resource that was set last; a second click brings
        // back the off icon.
        assertEquals(R.drawable.flashlight_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flashlight_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.back_img).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back finishes with no result intent, so the caller sees a plain cancel.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
