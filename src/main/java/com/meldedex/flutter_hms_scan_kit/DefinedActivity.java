/*
 * Hosts a full-screen camera scanning view and returns a single decoded code to the activity that
 * started it. onCreate builds the RemoteView around a viewfinder rectangle centred on the screen
 * and adds it to the R.id.rim frame. It also wires the back, gallery and flash buttons and starts
 * the scan-line animation. A scan from the camera callback or from a picked gallery image ends the
 * same way: the first HmsScan with a non-empty original value is put under SCAN_RESULT, RESULT_OK
 * is set and the activity finishes. Each lifecycle callback after onCreate is forwarded to
 * remoteView, so they rely on onCreate having assigned it.
 */
package com.meldedex.flutter_hms_scan_kit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.IOException;

public class DefinedActivity extends Activity{
    // Declare the UI.
    private RemoteView remoteView;

    // Set the photo request code.
    public static final int REQUEST_CODE_PHOTO = 0X1113;
    /**
     * Extra key under which the chosen HmsScan travels in the result Intent; the receiving
     * activity reads the scan back with this key.
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String TAG = "DefinedActivity";

    // Screen size in pixels.
    int mScreenWidth;
    /**
     * Filled from the display metrics in onCreate and used only to centre the viewfinder
     * rectangle.
     */
    int mScreenHeight;

    // Set the size of the scanned content.
    final int SCAN_FRAME_SIZE = 240;


    // flash light
    private ImageView flushBtn;
    /**
     * Index 0 is shown after the light is switched on and index 1 after it is switched off;
     * setFlashOperation depends on this order.
     */
    private final int[] img = { R.drawable.flashlight_on, R.drawable.flashlight_off};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars and lays the content out behind them; in sticky
        // immersive mode a swipe reveals the bars only for a moment.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_defined);

        // customized UI
        FrameLayout frameLayout = findViewById(R.id.rim);

        // Obtain the screen density.
        float mDensity = this.getResources().getDisplayMetrics().density;

        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = this.getResources().getDisplayMetrics().heightPixels;

        // Obtain the size of a viewfinder.
        int scanFrameSize = (int) (SCAN_FRAME_SIZE * mDensity);

        // Initialize the position of a viewfinder. The settings here indicate that the viewfinder is placed in the center of the screen.
        Rect rect = new Rect();
        // Example: at density 3.0 the 240 dp frame is 720 px, so on a 1080 x 2340 screen left =
        // 540 - 360 = 180, right = 900, top = 1170 - 360 = 810 and bottom = 1530. Integer division
        // drops half a pixel when a size is odd.
        rect.left = mScreenWidth / 2 - scanFrameSize / 2;
        rect.right = mScreenWidth / 2 + scanFrameSize / 2;
        rect.top = mScreenHeight / 2 - scanFrameSize / 2;
        rect.bottom = mScreenHeight / 2 + scanFrameSize / 2;

        // Pass the initialized RemoteView, provided by context, to setContext.
        // Pass the viewfinder width and height to setBoundingBox.
        // Set the scanning result format type to setFormat.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
        flushBtn = findViewById(R.id.flush_btn);

        // This callback only ever shows the button; a false isVisible leaves it in whatever state
        // it already has.
        remoteView.setOnLightVisibleCallback(isVisible -> {
            if (isVisible){
                flushBtn.setVisibility(View.VISIBLE);
            }
        });

        // Set a callback for the continuous scanning result. If the listener is registered, the onResult callback will continuously return the scanning result.
        remoteView.setOnResultCallback(hmsScans -> {
            // Each level is checked, so a callback with no codes, a null first entry or blank text
            // is ignored and scanning goes on. Only the first entry is returned, even when several
            // codes were found.
            if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                Intent intent = new Intent();
                intent.putExtra(SCAN_RESULT, hmsScans[0]);
                setResult(RESULT_OK, intent);
                // setResult runs before finish so the scan reaches the starting activity.
                DefinedActivity.this.finish();
            }
        });

        // Initialize the RemoteView lifecycle.
        remoteView.onCreate(savedInstanceState);

        // Add the customized view to the activity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Added with MATCH_PARENT on both axes, so the camera view fills the whole rim frame.
        frameLayout.addView(remoteView, params);

        // back operation
        setBackOperation();

        // picture scan operation
        setPictureScanOperation();

        // flash operation
        setFlashOperation();

        // animation line
        setAnimationLine(rect);
    }


    /**
     * Moves the scan-line image vertically, from half its parent's height above its own position
     * to 0.6 of that height below, over 3 seconds and repeating forever. rect and the preview
     * view's bounds are only logged; they do not affect the motion.
     */
    private void setAnimationLine(Rect rect){
        ImageView animImg = findViewById(R.id.scanHorizontalLineImageView);

        int[] loc = new int[2];
        View view = findViewById(R.id.previewView);

        view.getLocationInWindow(loc);
        Log.i(TAG,"setAnimationLine======left1:"+view.getLeft()+"===right1:"+view.getRight()+"===top1:"+view.getTop()+"===bottom1:"+view.getBottom());
        Log.i(TAG,"setAnimationLine======left:"+rect.left+"===top:"+rect.top+"===bottom:"+rect.bottom);

        // Animation
        TranslateAnimation verticalAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.6f);

        verticalAnimation.setDuration(3000);
        verticalAnimation.setRepeatCount(Animation.INFINITE);
        animImg.setAnimation(verticalAnimation);
        // startNow sets the start time to the current moment, because setAnimation alone only
        // attaches the animation to the view.
        verticalAnimation.startNow();

    }

    /**
     * The chosen image comes back in onActivityResult under REQUEST_CODE_PHOTO and is decoded
     * there.
     */
    private void setPictureScanOperation(){
        ImageView phont_scan = findViewById(R.id.img_btn);
        phont_scan.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_CODE_PHOTO);
        });
    }

    /**
     * Reads the light state before toggling. A lit light is switched off and shows img[1];
     * otherwise it is switched on and shows img[0].
     */
    private void setFlashOperation(){
        flushBtn.setOnClickListener(v -> {
            if(remoteView.getLightStatus()){
                remoteView.switchLight();
                flushBtn.setImageResource(img[1]);

            }else{
                remoteView.switchLight();
                flushBtn.setImageResource(img[0]);
            }
        });
    }

    /**
     * Finishing without setResult gives the starting activity RESULT_CANCELED.
     */
    private void setBackOperation(){
        ImageView backArrow = findViewById(R.id.back_img);

        backArrow.setOnClickListener(v -> {
            finish();
        });
    }

    // Manage the remoteView lifecycle.

    @Override
    protected void onStart() {
        // Each lifecycle method calls super first and then forwards the same event to remoteView,
        // so the scanner follows the activity's state.
        super.onStart();
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here, so data is read only after RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_PHOTO) {
            try {
                // Photo mode is set because a single still bitmap is decoded here instead of
                // camera frames.
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create();
                // Input An image for scanning, and return the result.
                HmsScan[] result = ScanUtil.decodeWithBitmap(this,
                        MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData()), options);
                // Uses the same checks as the camera callback. When no usable code is found, the
                // activity stays open on the camera view.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    Intent intent = new Intent();
                    intent.putExtra(SCAN_RESULT, result[0]);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }

            } catch (IOException e) {
                // A failed bitmap load is only logged, and the activity stays on the camera view.
                e.printStackTrace();
            }
        }
    }
}
