// Stand-in for the Flutter embedding, which is not served: the surface that a FlutterView shows
// the engine's frames on.
package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

public class FlutterSurfaceView extends SurfaceView {
    public FlutterSurfaceView(Context context, boolean renderTransparently) {
        super(context);
        if (renderTransparently) {
            // Flutter also calls setZOrderOnTop(true) here; this stub does not.
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }
}
