// Stand-in for the scan SDK (com.huawei.hms), which is not served: the camera scanning view. There is
// no camera here, so it has no frames of its own: the frames handed to onCameraFrame are decoded
// (through ScanUtil, i.e. ZXing) while the view is resumed, and a found code goes to the result
// callback. The torch is there when the device has a camera flash.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class RemoteView extends FrameLayout {
    public interface OnLightVisibleCallback {
        void onVisibleChanged(boolean visible);
    }

    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    private OnLightVisibleCallback lightVisibleCallback;
    private OnResultCallback resultCallback;
    private boolean resumed;
    private boolean lightOn;

    private RemoteView(Context context) {
        super(context);
    }

    /** The box and the format are taken as given: frames are decoded whole, in every format. */
    public static class Builder {
        private Activity context;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallback callback) {
        lightVisibleCallback = callback;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    /** The camera opens: the torch is reported as there or not. */
    public void onResume() {
        resumed = true;
        // The callback gets only whether the device has a flash, once per resume; Scan Kit's
        // follows the scene's light and shows the torch button when it is dim.
        if (lightVisibleCallback != null) {
            lightVisibleCallback.onVisibleChanged(hasFlash());
        }
    }

    /** The camera closes, and its torch goes off. */
    public void onPause() {
        resumed = false;
        lightOn = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        if (resumed && hasFlash()) {
            // Only the flag flips and no torch is lit, unlike Scan Kit, which turns the camera
            // flash on or off.
            lightOn = !lightOn;
        }
    }

    /** A camera frame: decoded while the camera is open; a found code goes to the result callback. */
    public void onCameraFrame(Bitmap frame) {
        if (!resumed) {
            return;
        }
        HmsScan[] scans = ScanUtil.decodeWithBitmap(getContext(), frame, new HmsScanAnalyzerOptions.Creator().create());
        if (scans.length > 0 && resultCallback != null) {
            resultCallback.onResult(scans);
        }
    }

    private boolean hasFlash() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
