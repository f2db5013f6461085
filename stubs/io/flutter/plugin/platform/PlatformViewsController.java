// Stand-in for the Flutter embedding, which is not served: hosts platform views in an engine's
// output. Nothing is drawn here, so attaching has nothing to set up.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class PlatformViewsController {
    /**
     * The real attach handles Dart's platform-view requests, while here those requests get null
     * replies.
     */
    public void attach(Context context, FlutterRenderer textureRegistry, DartExecutor dartExecutor) {
    }
}
