// Stand-in for the Flutter embedding, which is not served: a view showing an engine's output on
// its render surface, which it holds while attached to the engine.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private final FlutterSurfaceView renderSurface;
    private FlutterEngine flutterEngine;

    public FlutterView(Context context, FlutterSurfaceView flutterSurfaceView) {
        super(context);
        renderSurface = flutterSurfaceView;
    }

    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        if (this.flutterEngine != null) {
            detachFromFlutterEngine();
        }
        this.flutterEngine = flutterEngine;
        // Only the surface is added as a child; Flutter's FlutterView also connects it to the
        // engine's renderer.
        addView(renderSurface);
    }

    public void detachFromFlutterEngine() {
        if (flutterEngine == null) {
            return;
        }
        removeView(renderSurface);
        flutterEngine = null;
    }
}
